/* Stand-in for the Pushwoosh SDK, which no registry here serves (only a 2017 SDK without these
 * classes). It keeps locally what the service would keep for this device: the push token that
 * PushwooshFcmHelper hands on, the registration, the user id, email and tags. */
package com.pushwoosh;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pushwoosh.tags.Tags;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

public class Pushwoosh {
    public static final String TAG = "Pushwoosh";
    private static final Pushwoosh INSTANCE = new Pushwoosh();
    private final JSONObject tags = new JSONObject();
    private String pushToken;
    private boolean registered;
    private String userId;
    private String email;

    public interface Callback {
        void process(Result result);
    }

    public static final class Result {
        private final Exception exception;

        Result(Exception exception) {
            this.exception = exception;
        }

        public boolean isSuccess() {
            return exception == null;
        }

        public Exception getException() {
            return exception;
        }
    }

    public static Pushwoosh getInstance() {
        return INSTANCE;
    }

    public synchronized void setPushToken(String token) {
        Log.i(TAG, "push token " + token);
        pushToken = token;
    }

    /**
     * Registration succeeds only if setPushToken has already run, and no server is contacted,
     * unlike Pushwoosh, which registers the device with its service.
     */
    public void registerForPushNotifications(Callback callback) {
        Result result;
        synchronized (this) {
            registered = pushToken != null;
            result = new Result(registered ? null : new IllegalStateException("No push token: Firebase has not delivered one"));
        }
        Log.i(TAG, "register: " + (registered ? "success" : result.getException().getMessage()));
        callback.process(result);
    }

    public synchronized void unregisterForPushNotifications() {
        Log.i(TAG, "unregister");
        registered = false;
    }

    public synchronized void setUserId(String userId) {
        Log.i(TAG, "user id " + userId);
        this.userId = userId;
    }

    public synchronized void setEmail(String email) {
        Log.i(TAG, "email " + email);
        this.email = email;
    }

    /**
     * Tags are merged into local state, a repeated key replacing its old value, and are not sent
     * to Pushwoosh's service as the real SDK sends them.
     */
    public synchronized void setTags(Tags newTags) {
        JSONObject json = newTags.toJson();
        try {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                tags.put(key, json.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Log.i(TAG, "tags " + json);
    }

    /** A random id made once and kept in this app's storage: stable for this device. */
    public synchronized String getHwid() {
        SharedPreferences preferences;
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            preferences = app.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        String hwid = preferences.getString("hwid", null);
        if (hwid == null) {
            hwid = UUID.randomUUID().toString();
            preferences.edit().putString("hwid", hwid).apply();
        }
        return hwid;
    }
}
