/*
 * Calls the plugins built on SDK libraries present in the test classpath and checks their bridge
 * replies. It also checks what AppMetrica and Analytics ("FA") log, since logSdkCalls turns those
 * logs on before each harness starts. Missing or malformed fields are expected to reject with
 * fixed messages.
 */
package com.norrorex.app;

import static org.junit.Assert.assertFalse;
import static com.norrorex.app.AppHarness.assertLogged;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The plugins on served SDKs. */
@RunWith(RobolectricTestRunner.class)
public class SdkPluginsTest {
    private AppHarness app;

    @Before
    public void start() throws Exception {
        AppHarness.logSdkCalls();
        app = new AppHarness();
    }

    @Test
    public void gmsIsUnavailableWithoutPlayServices() throws Exception {
        // Robolectric has no Play services, so GMS is reported as unavailable.
        app.assertReply("\"data\":{\"isAvailable\":false}", "AndroidState", "isGmsAvailable", "{}");
    }

    @Test
    public void appMetricaGetsEventsProfilesAndRevenue() throws Exception {
        // Params arrive as a JSON string, and AppMetrica logs them as the event's value.
        app.assertReply("\"success\":true", "AppMetrica", "reportEvent", "{\"event\":\"e1\",\"params\":\"{\\\"a\\\":1}\"}");
        app.assertReply("\"success\":true", "AppMetrica", "reportEvent", "{\"event\":\"e2\"}");
        assertLogged("AppMetrica", "Event received: e1. With value: {\"a\":1}");
        // The newline right after e2 shows that the event without params was logged with no value.
        assertLogged("AppMetrica", "Event received: e2\n");
        app.assertReply("\"success\":true", "AppMetrica", "updateProfile", "{\"email\":\"a@b.c\"}");
        // A profile update carrying only an email is expected to send no user profile to
        // AppMetrica.
        assertFalse(AppHarness.log("AppMetrica").contains("User profile received"));
        // With an id, the profile ID is set and a profile is sent.
        app.assertReply("\"success\":true", "AppMetrica", "updateProfile", "{\"id\":\"u1\",\"isDailyNotificationsActive\":\"yes\"}");
        assertLogged("AppMetrica", "Set user profile ID: u1");
        assertLogged("AppMetrica", "User profile received");
        app.assertReply("\"success\":true", "AppMetrica", "logRevenue", "{\"productId\":\"p1\",\"price\":199.99,\"receipt\":\"r\",\"receiptSignature\":\"s\"}");
        // The price becomes micros: 199.99 × 1,000,000 = 199,990,000, with quantity 1 and currency
        // RUB.
        assertLogged("AppMetrica", "Revenue received for productID: p1 of quantity: 1 with price (in micros): 199990000 RUB");
        app.assertReply("\"success\":true", "AppMetrica", "idfaRequest", "{}");
    }

    @Test
    public void firebaseConvertsParamsAndAnswersRemoteConfig() throws Exception {
        app.assertReply("\"success\":true", "Firebase", "logEvent", "{\"event\":\"e1\",\"params\":{\"week\":\"12\",\"name\":\"x\"}}");
        app.assertReply("\"success\":true", "Firebase", "setUserProperty", "{\"name\":\"stage\",\"value\":\"s2\"}");
        // With no server behind Remote Config the fetch fails. Calls without a key are rejected,
        // and an unknown key gives false or an empty string.
        app.assertReply("\"error\":{\"message\":\"Can't get remote config value\"}", "Firebase", "fetchAndActivate", "{}");
        app.assertReply("\"error\":{\"message\":\"Key should be set\"}", "Firebase", "getConfigBoolean", "{}");
        app.assertReply("\"error\":{\"message\":\"Key should be set\"}", "Firebase", "getConfigString", "{}");
        app.assertReply("\"data\":{\"value\":false}", "Firebase", "getConfigBoolean", "{\"key\":\"k\"}");
        app.assertReply("\"data\":{\"value\":\"\"}", "Firebase", "getConfigString", "{\"key\":\"k\"}");
        // Analytics logs its events later than the reply comes back, so the looper is pumped for a
        // second before the log is checked.
        app.pump(1000);
        assertLogged("FA", "name=e1,params=Bundle[{");
        // The string param "12" ends up in the Bundle as the number 12.0, while "x" stays a
        // string.
        assertLogged("FA", "name=x, week=12.0}]");
        assertLogged("FA", "Setting user property: stage, s2");
    }

    @Test
    public void amplitudeNeedsItsFields() throws Exception {
        // An event with no name is rejected.
        app.assertReply("\"error\":{\"message\":\"Amplitude event name must be set\"}", "Amplitude", "logEvent", "{}");
        app.assertReply("\"success\":true", "Amplitude", "logEvent", "{\"event\":\"e1\",\"params\":{\"week\":12}}");
        String revenue = "Amplitude can't log revenue. Set 'productId', 'price', 'receipt', 'receiptSignature'";
        // Revenue needs all four fields. Without receiptSignature the call is rejected with a
        // message naming them.
        app.assertReply(revenue, "Amplitude", "logRevenue", "{\"productId\":\"p1\",\"price\":1,\"receipt\":\"r\"}");
        app.assertReply("\"success\":true", "Amplitude", "logRevenue", "{\"productId\":\"p1\",\"price\":1,\"receipt\":\"r\",\"receiptSignature\":\"s\"}");
        // A user property needs name, type and value. Here the value is missing.
        app.assertReply("Amplitude can't identify user. Set 'name', 'type' and 'value'", "Amplitude", "setUserProperty", "{\"name\":\"n\",\"type\":\"string\"}");
        app.assertReply("\"success\":true", "Amplitude", "setUserProperty", "{\"name\":\"n\",\"type\":\"number\",\"value\":3}");
        app.assertReply("\"success\":true", "Amplitude", "setUserProperty", "{\"name\":\"n\",\"type\":\"boolean\",\"value\":true}");
        app.assertReply("\"success\":true", "Amplitude", "reset", "{}");
    }

    @Test
    public void utilGivesTheCountriesOrUnknown() throws Exception {
        // With nothing to read a billing country from, it is reported as "unknown". The network
        // country comes from the TelephonyManager shadow, set to "ru".
        app.assertReply("\"data\":{\"billingCountryCode\":\"unknown\"}", "Util", "getBillingCountry", "{}");
        shadowOf(app.activity.getSystemService(TelephonyManager.class)).setNetworkCountryIso("ru");
        app.assertReply("\"data\":{\"networkCountryCode\":\"ru\"}", "Util", "getNetworkCountry", "{}");
    }

    @Test
    public void googleAuthAndBranchAnswerThroughTheBridge() throws Exception {
        app.assertReply("\"error\":{\"message\":\"Sign out failed\"}", "GoogleAuth", "signOut", "{}"); // no Play services here
        // disableTracking is expected to echo the flag back as is_enabled.
        app.assertReply("\"data\":{\"is_enabled\":true}", "BranchDeepLinks", "disableTracking", "{\"isEnabled\":true}");
    }
}
