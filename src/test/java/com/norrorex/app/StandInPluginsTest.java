package com.norrorex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Vibrator;

import im.crisp.client.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

/** The plugins on the stand-ins under stubs/. */
@RunWith(RobolectricTestRunner.class)
public class StandInPluginsTest {
    private AppHarness app;

    @Before
    public void start() throws Exception {
        app = new AppHarness();
    }

    @Test
    public void vibratePlaysTheNamedClipOnDevicesWithAmplitudeControl() throws Exception {
        ShadowVibrator vibrator = shadowOf(app.activity.getSystemService(Vibrator.class));
        // Without amplitude control the call still succeeds, but nothing vibrates.
        vibrator.setHasAmplitudeControl(false);
        app.assertReply("\"success\":true", "ButtonVibration", "vibrate", "{\"clipName\":\"press\"}");
        assertFalse(vibrator.isVibrating());
        vibrator.setHasAmplitudeControl(true);
        // An unknown clip name is expected to play nothing.
        app.call("ButtonVibration", "vibrate", "{\"clipName\":\"unknown\"}");
        assertFalse(vibrator.isVibrating());
        app.call("ButtonVibration", "vibrate", "{\"clipName\":\"confetti\"}");
        // The confetti clip plays as this four-step pattern. The press clip below is a single 30
        // ms pulse.
        assertArrayEquals(new long[] {50, 100, 100, 150}, vibrator.getPattern());
        app.call("ButtonVibration", "vibrate", "{\"clipName\":\"press\"}");
        assertArrayEquals(new long[] {30}, vibrator.getPattern());
    }

    @Test
    public void startChatHandsTheGivenFieldsToCrispThenOpensTheChat() throws Exception {
        app.assertReply("\"success\":true", "CrispChat", "startChat", "{\"chatId\":\"c1\",\"email\":\"a@b.c\",\"stage\":\"s2\",\"pregnancyWeek\":\"12\"}");
        // The whole Crisp log is compared exactly, so the calls must come in this order: website,
        // token, user email, session fields, platform, then the test-bot event.
        assertEquals("website YOUR_CRISP_WEBSITE_ID\ntoken c1\nuser email a@b.c\nsession stage s2\nsession pregnancyWeek 12\n"
                + "session platform android\nevent test-bot BLUE\n", AppHarness.log("Crisp"));
        // Once set up, the plugin is expected to start Crisp's ChatActivity.
        assertEquals(ChatActivity.class.getName(), shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());
        app.assertReply("\"success\":true", "CrispChat", "resetChatSession", "{}");
        assertTrue(AppHarness.log("Crisp").endsWith("session reset\n"));
    }

    @Test
    public void reviewNeedsTheRuStoreApp() throws Exception {
        app.assertReply("\"data\":{\"isAvailable\":false}", "RuStoreReview", "isRuStoreAvailable", "{}");
        app.assertReply("\"error\":{\"message\":\"RuStore is not installed\"}", "RuStoreReview", "openReview", "{}");
        PackageInfo store = new PackageInfo();
        // Installing a package named ru.vk.store is enough to make the review available.
        store.packageName = "ru.vk.store";
        shadowOf(app.activity.getPackageManager()).installPackage(store);
        app.assertReply("\"data\":{\"isAvailable\":true}", "RuStoreReview", "isRuStoreAvailable", "{}");
        app.assertReply("\"success\":true", "RuStoreReview", "openReview", "{}");
    }

    @Test
    public void vkLoginRejectsWithTheSignInFailure() throws Exception {
        // Login is expected to reject with the fixed sign-in failure message.
        app.assertReply("\"error\":{\"message\":\"VK ID sign-in is not available in this build\"}", "VKLogin", "login", "{}");
    }
}
