/*
 * Connects the web layer to the AppMetrica analytics and push SDK. load activates the SDK with the
 * API key from string resources and location tracking off, then enables activity auto tracking and
 * push, in that order. Intents that open a push are forwarded to JavaScript listeners. The plugin
 * methods report events, user profile attributes and revenue, and each one resolves the call
 * without a result.
 */
package com.norrorex.plugins;

import android.content.Intent;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.norrorex.app.R;
import com.yandex.metrica.Revenue;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;
import com.yandex.metrica.push.YandexMetricaPush;

import java.util.Currency;

@CapacitorPlugin(name = "AppMetrica")
public class AppMetricaPlugin extends Plugin {

    @Override
    public void load() {
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(
                getActivity().getString(R.string.appmetrica_api_key)).withLocationTracking(false).build();
        YandexMetrica.activate(getActivity().getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(getActivity().getApplication());
        YandexMetricaPush.init(getActivity().getApplicationContext());
    }

    @Override
    protected void handleOnNewIntent(Intent intent) {
        super.handleOnNewIntent(intent);
        // Only intents whose action equals the push open action are handled, and the action is
        // null checked before equals. Listeners get an empty object when the payload extra is
        // missing, so data must be treated as optional.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("com.yandex.metrica.push.action.OPEN")) {
            String pushMessage = intent.getStringExtra(".extra.payload");
            JSObject data = new JSObject();
            if (pushMessage != null){
                data.put("data", pushMessage);
            }
            notifyListeners("openPushNotification", data);
        }
    }

    /**
     * Does nothing and resolves at once, because this implementation has no request step.
     */
    @PluginMethod
    public void idfaRequest(PluginCall call){
        call.resolve();
    }

    @PluginMethod
    public void reportEvent(PluginCall call){
        String name = call.getString("event");
        // When params is present, its string value is sent with the event name. Otherwise only the
        // name is reported.
        if (call.hasOption("params")){
            YandexMetrica.reportEvent(name, call.getString("params"));
        }else{
            YandexMetrica.reportEvent(name);
        }
        call.resolve();
    }

    @PluginMethod
    public void updateProfile(PluginCall call){
        String id = call.getString("id");
        // Without an id nothing is reported, but the call still resolves. The profile ID is set
        // just before the built profile is reported.
        if (id != null){
            UserProfile.Builder builder = UserProfile.newBuilder();

            String email = call.getString("email");
            if (email != null){
                builder.apply(Attribute.customString("email").withValue(email));
            }

            String stage = call.getString("stage");
            if (stage != null){
                builder.apply(Attribute.customString("stage").withValue(stage));
            }

            String language = call.getString("language");
            if (language != null){
                builder.apply(Attribute.customString("language").withValue(language));
            }

            // Both flags are always written, even when absent. They arrive as strings and only the
            // exact text "true" maps to true, so a missing value, "True" or "1" all give false.
            String isDailyNotificationsActive = call.getString("isDailyNotificationsActive");
            builder.apply(Attribute.customBoolean("isDailyNotificationsActive").withValue("true".equals(isDailyNotificationsActive)));

            String billingCountryCode = call.getString("billingCountryCode");
            if (billingCountryCode != null){
                builder.apply(Attribute.customString("billingCountryCode").withValue(billingCountryCode));
            }

            String networkCountryCode = call.getString("networkCountryCode");
            if (networkCountryCode != null){
                builder.apply(Attribute.customString("networkCountryCode").withValue(networkCountryCode));
            }

            String isNotificationPermissionGranted = call.getString("isNotificationPermissionGranted");
            builder.apply(Attribute.customBoolean("isNotificationPermissionGranted").withValue("true".equals(isNotificationPermissionGranted)));

            String subscriptionTariffId = call.getString("subscriptionTariffId");
            if (subscriptionTariffId != null){
                builder.apply(Attribute.customString("subscriptionTariffId").withValue(subscriptionTariffId));
            }

            YandexMetrica.setUserProfileID(id);
            YandexMetrica.reportUserProfile(builder.build());
        }

        call.resolve();
    }

    @PluginMethod
    public void logRevenue(PluginCall call){
        String productId = call.getString("productId");
        Double price = call.getDouble("price");
        String receipt = call.getString("receipt");
        String receiptSignature = call.getString("receiptSignature");
        Revenue.Receipt receiptObject = Revenue.Receipt.newBuilder().withData(receipt).withSignature(receiptSignature).build();

        // Price is in whole currency units and becomes micros by rounding, so 199.99 turns into
        // 199990000. Currency is always RUB and quantity always one, whatever the call sends.
        Revenue revenue = Revenue.newBuilderWithMicros(Math.round(price * 1000000L), Currency.getInstance("RUB"))
                .withProductID(productId)
                .withQuantity(1)
                .withReceipt(receiptObject)
                .withPayload("{\"source\":\"Google Play\"}")
                .build();

        YandexMetrica.reportRevenue(revenue);
        call.resolve();
    }

}
