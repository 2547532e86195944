/*
 * Exposes Firebase Analytics and Remote Config to the web layer. load gets both instances and sets
 * a minimum fetch interval of 300 seconds. logEvent and setUserProperty resolve without doing
 * anything when analytics is missing, while the config getters read the Remote Config instance
 * directly. Values returned by getConfigBoolean and getConfigString come from the last activated
 * config, which fetchAndActivate refreshes.
 */
package com.norrorex.plugins;

import android.os.Bundle;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

@CapacitorPlugin(name = "Firebase")
public class FirebasePlugin extends Plugin {

    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseConfig;

    @Override
    public void load() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // Get Remote Config instance.
        mFirebaseConfig = FirebaseRemoteConfig.getInstance();

        // Allow a remote config fetch at most every 5 minutes.
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(300)
                .build();

        mFirebaseConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings);
    }

    @PluginMethod()
    public void logEvent(PluginCall call) {
        if (mFirebaseAnalytics == null) {
            call.resolve();
            return;
        }

        String name = call.getString("event");
        if (name == null) {
            call.resolve();
            return;
        }

        Bundle params = new Bundle();
        // Event params are converted from a JSON object into a Bundle by fromJson. Without params
        // an empty Bundle is logged.
        if (call.hasOption("params")) {
            params = fromJson(call.getObject("params"));
        }
        mFirebaseAnalytics.logEvent(name, params);
        call.resolve();
    }

    @PluginMethod()
    public void setUserProperty(PluginCall call) {
        if (mFirebaseAnalytics == null) {
            call.resolve();
            return;
        }

        String name = call.getString("name");
        String value = call.getString("value");
        // Both name and value are required. If either is missing nothing is set and the call still
        // resolves.
        if (name != null && value != null) {
            mFirebaseAnalytics.setUserProperty(name, value);
        }

        call.resolve();
    }

    @PluginMethod
    public void fetchAndActivate(final PluginCall call) {
        // The call is settled only when the task completes, so the JavaScript promise waits for
        // both fetch and activation.
        mFirebaseConfig.fetchAndActivate()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        call.resolve();
                    }else {
                        call.reject("Can't get remote config value");
                    }
                });
    }

    @PluginMethod
    public void getConfigBoolean(PluginCall call) {
        // A missing key and a key that is present but not readable as a string, such as null, are
        // rejected with different messages.
        if (!call.hasOption("key")) {
            call.reject("Key should be set");
            return;
        }

        String key = call.getString("key");
        if (key != null){
            JSObject response = new JSObject();
            response.put("value", mFirebaseConfig.getBoolean(key));
            call.resolve(response);
        }else{
            call.reject("Key is empty");
        }
    }

    @PluginMethod
    public void getConfigString(PluginCall call) {
        if (!call.hasOption("key")) {
            call.reject("Key should be set");
            return;
        }

        String key = call.getString("key");
        if (key != null){
            JSObject response = new JSObject();
            response.put("value", mFirebaseConfig.getString(key));
            call.resolve(response);
        }else{
            call.reject("Key is empty");
        }
    }

    /**
     * Maps each JSON entry to a Bundle value by checking in order. An empty array becomes an empty
     * string array. An array whose first element reads as a number becomes a double array, and any
     * other array becomes a string array. A value that reads as a number becomes a double, and
     * anything else is stored in its string form. For example,
     * {"ids":[1,"x"],"tags":["a"],"price":"9.5","ok":true} gives ids [1.0, NaN], tags ["a"], price
     * 9.5 and ok "true".
     */
    private Bundle fromJson(JSONObject json) {
        Bundle bundle = new Bundle();
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            JSONArray ary = json.optJSONArray(key);
            double d = json.optDouble(key);
            String s = json.optString(key);
            if (ary != null && ary.length() <= 0) {
                bundle.putStringArray(key, new String[0]);
            }else if (ary != null && !Double.isNaN(ary.optDouble(0))){
                double[] a = new double[ary.length()];
                for (int i = 0; i < ary.length(); i++) {
                    a[i] = ary.optDouble(i);
                }
                bundle.putDoubleArray(key, a);
            } else if (ary != null && ary.optString(0) != null) {
                String[] a = new String[ary.length()];
                for (int i = 0; i < ary.length(); i++) {
                    a[i] = ary.optString(i);
                }
                bundle.putStringArray(key, a);
            } else if (!Double.isNaN(d)) {
                bundle.putDouble(key, d);
            } else {
                bundle.putString(key, s);
            }
        }
        return bundle;
    }

}
