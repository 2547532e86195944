package com.norrorex.app;

import static com.norrorex.app.AppHarness.assertLogged;

import com.adapty.Adapty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adapty through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class AdaptyTest {
    private AppHarness app;

    @Before
    public void start() throws Exception {
        app = new AppHarness();
    }

    /**
     * Matches a fragment, not the whole reply. A null reply, meaning none within ten seconds,
     * fails the assertion.
     */
    private void assertReply(String expected, String method, String options) throws InterruptedException {
        app.assertReply(expected, "Adapty", method, options);
    }

    @Test
    public void initializedGivesThePaywallConfigWithItsProducts() throws Exception {
        assertReply("\"success\":true", "initialize", "{\"userId\":\"u1\"}");
        // The config is the remote config's data kept as a string inside the JSON, so its quotes
        // arrive escaped. The second product is expected without any subscription fields.
        assertReply("\"data\":{\"config\":\"{\\\"title\\\":\\\"Premium\\\"}\",\"products\":["
                + "{\"productId\":\"premium_month\",\"fullPrice\":299,\"currencySymbol\":\"₽\",\"subscriptionDuration\":1,\"subscriptionDurationUnit\":\"month\"},"
                + "{\"productId\":\"premium_forever\",\"fullPrice\":1990,\"currencySymbol\":\"₽\"}]}",
                "getConfigWithProducts", "{\"paywallId\":\"main\",\"locale\":\"ru\"}");
        assertReply("\"success\":true", "logShowPaywall", "{\"paywallId\":\"main\"}");
        assertLogged("Adapty", "shown main");
        assertReply("\"data\":{\"isTinkoffAppInstalled\":true}", "isTinkoffAppInstalled", "{}");
        assertReply("\"success\":true", "logout", "{}");
        // After logout, restorePurchases is expected to answer with code -2, the same code the
        // next test gets before initialization.
        assertReply("\"code\":\"-2\"", "restorePurchases", "{}");
    }

    @Test
    public void rejectsBeforeInitAndWithoutArguments() throws Exception {
        String notInitialized = "\"message\":\"MOM_ADAPTY_NOT_INITIALIZED\",\"code\":\"-2\"";
        // Each method gets both a paywall id and a product id, so only the missing initialization
        // can reject it.
        for (String method : new String[] {"getConfigWithProducts", "makePurchase", "restorePurchases", "logShowPaywall", "updateProfile"}) {
            assertReply(notInitialized, method, "{\"paywallId\":\"main\",\"productId\":\"premium_month\"}");
        }
        // Initialize without a userId is expected to fail with the not-initialized message.
        assertReply("\"error\":{\"message\":\"MOM_ADAPTY_NOT_INITIALIZED\"}", "initialize", "{}");
        // This call is expected to activate Adapty with the given id even though initialize
        // failed, as the "activate u1" log line shows.
        assertReply("\"success\":true", "updateProfile", "{\"id\":\"u1\"}");
        assertLogged("Adapty", "activate u1");
        assertReply("\"message\":\"MOM_PAYWALL_ID_NOT_SET\",\"code\":\"-1\"", "getConfigWithProducts", "{}");
        assertReply("\"message\":\"MOM_PAYWALL_ID_NOT_SET\",\"code\":\"-1\"", "makePurchase", "{\"productId\":\"premium_month\"}");
        assertReply("\"message\":\"MOM_PRODUCT_ID_NOT_SET\",\"code\":\"-1\"", "makePurchase", "{\"paywallId\":\"main\"}");
        // The paywall exists but has no product "x". These plugin-side checks carry code -1, while
        // a missing paywall comes back as PAYWALL_NOT_FOUND with code 0.
        assertReply("\"message\":\"MOM_PRODUCT_NOT_FOUND\",\"code\":\"-1\"", "makePurchase", "{\"paywallId\":\"main\",\"productId\":\"x\"}");
        assertReply("\"message\":\"PAYWALL_NOT_FOUND\",\"code\":\"0\"", "getConfigWithProducts", "{\"paywallId\":\"x\"}");
    }

    @Test
    public void profileGetsTheIdentitiesAndAttributeDefaults() throws Exception {
        assertReply("\"success\":true", "initialize", "{\"userId\":\"u1\"}");
        assertReply("\"success\":true", "updateProfile", "{\"id\":\"u2\",\"isNotificationPermissionGranted\":\"true\"}");
        // The trailing newline makes sure the identify line ends at u2.
        assertLogged("Adapty", "identify u2\n");
        // Both analytics identities take the profile id. Language is en, daily notifications
        // default to "empty" when they are not given, and isNotificationPermissionGranted is
        // passed on as isNotifPermissionGranted.
        assertLogged("Adapty", "appmetricaProfileId=u2, amplitudeUserId=u2} custom "
                + "{language=en, isDailyNotificationsActive=empty, isNotifPermissionGranted=true}");
    }

    @Test
    public void purchasesAreUnpaidUnlessTheStorePays() throws Exception {
        String purchase = "{\"paywallId\":\"main\",\"productId\":\"premium_month\"}";
        assertReply("\"success\":true", "initialize", "{\"userId\":\"u1\"}");
        // With the default store nothing is paid, so the purchase fails with BILLING_ERROR code 4
        // and there is nothing to restore.
        assertReply("\"message\":\"BILLING_ERROR\",\"code\":\"4\"", "makePurchase", purchase);
        assertReply("\"message\":\"NO_PURCHASES_TO_RESTORE\",\"code\":\"3\"", "restorePurchases", "{}");
        Adapty.setStore(product -> true);
        try {
            assertReply("\"success\":true", "makePurchase", purchase);
            assertReply("\"success\":true", "restorePurchases", "{}");
        } finally {
            Adapty.setStore(product -> false);
        }
    }
}
