/*
 * Connects the Pushwoosh push SDK to the web layer. Intents that open a push are passed to
 * JavaScript listeners, and registration results are reported to AppMetrica as a pushwoosh_init
 * event. Profile data is sent as the Pushwoosh user ID, email and tags. reset unregisters push and
 * sets the user ID to the value of getHwid.
 */
package com.norrorex.plugins;

import android.content.Intent;
import android.os.Bundle;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.pushwoosh.Pushwoosh;
import com.pushwoosh.tags.Tags;
import com.yandex.metrica.YandexMetrica;

import org.json.JSONException;
import org.json.JSONObject;

@CapacitorPlugin(name = "Pushwoosh")
public class PushwooshPlugin extends Plugin {

    @Override
    protected void handleOnNewIntent(Intent intent) {
        super.handleOnNewIntent(intent);

        // The PUSH_RECEIVE_EVENT payload is parsed as JSON. If parsing fails, the exception is
        // swallowed and no event reaches listeners.
        Bundle data = intent.getExtras();
        if (data != null && data.containsKey("PUSH_RECEIVE_EVENT")) {
            try {
                String pushMessage = data.getString("PUSH_RECEIVE_EVENT");
                JSObject openData = new JSObject(pushMessage);
                notifyListeners("openPushNotification", openData);

            } catch (Exception ignored) {
            }
        }
    }

    @PluginMethod
    public void registerForPushNotifications(PluginCall call) {
        // The call resolves at once, before registration finishes. The outcome shows up only as an
        // AppMetrica event whose value is success, the exception message, or a fixed fallback when
        // no exception is given.
        Pushwoosh.getInstance().registerForPushNotifications(result -> {
            if (result.isSuccess()) {
                YandexMetrica.reportEvent("pushwoosh_init", "success");
            } else {
                Exception exception = result.getException();
                if (exception != null) {
                    YandexMetrica.reportEvent("pushwoosh_init", exception.getMessage());
                } else {
                    YandexMetrica.reportEvent("pushwoosh_init", "Some error");
                }
            }
        });

        call.resolve();
    }

    @PluginMethod
    public void updateProfile(PluginCall call) {
        String id = call.getString("id");
        if (id != null) {
            Pushwoosh.getInstance().setUserId(id);
        }

        String email = call.getString("email");
        if (email != null) {
            Pushwoosh.getInstance().setEmail(email);
        }

        JSONObject tags = new JSONObject();
        try {
            String stage = call.getString("stage");
            if (stage != null) {
                tags.put("stage", stage);
            }

            String language = call.getString("language");
            if (language != null) {
                tags.put("language", language);
            }

            String name = call.getString("name");
            if (name != null) {
                tags.put("name", name);
            }

            // These two tags are always sent. The daily flag defaults to false, and the permission
            // tag is a string defaulting to unknown, unlike AppMetricaPlugin where it becomes a
            // boolean.
            tags.put("isDailyNotificationsActive", call.getBoolean("isDailyNotificationsActive", false));
            tags.put("isNotificationPermissionGranted", call.getString("isNotificationPermissionGranted", "unknown"));

            String billingCountryCode = call.getString("billingCountryCode");
            if (billingCountryCode != null) {
                tags.put("billingCountryCode", billingCountryCode);
            }
            String networkCountryCode = call.getString("networkCountryCode");
            if (networkCountryCode != null){
                tags.put("networkCountryCode", networkCountryCode);
            }

            String subscriptionTariffId = call.getString("subscriptionTariffId");
            if (subscriptionTariffId != null) {
                tags.put("subscriptionTariffId", subscriptionTariffId);
            }

        } catch (JSONException e) {
            call.reject(e.getMessage());
        }

        // setTags runs after the try block, so whatever tags were collected are sent on every
        // update.
        Pushwoosh.getInstance().setTags(Tags.fromJson(tags));

        call.resolve();
    }

    @PluginMethod
    public void reset(PluginCall call) {
        Pushwoosh.getInstance().unregisterForPushNotifications();
        // After unregistering, the user ID is replaced by the HWID, so the previous user's ID no
        // longer stays on this device.
        Pushwoosh.getInstance().setUserId(Pushwoosh.getInstance().getHwid());

        call.resolve();
    }


}
