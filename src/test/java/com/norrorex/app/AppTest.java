package com.norrorex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app starts through its own classes. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    @Config(fontScale = 1.3f)
    public void startsWithEveryPluginAndTheWebApp() throws Exception {
        AppHarness app = new AppHarness();
        assertEquals(CustomApplicationClass.class, RuntimeEnvironment.getApplication().getClass());
        for (String plugin : new String[] {"BranchDeepLinks", "AppMetrica", "Firebase", "Amplitude", "VKLogin",
                "AndroidState", "Adapty", "CrispChat", "ButtonVibration", "GoogleAuth", "Pushwoosh", "Util",
                "RuStoreReview", "PushNotifications"}) {
            assertNotNull(plugin, app.bridge.getPlugin(plugin));
        }
        assertEquals("http://localhost", shadowOf(app.bridge.getWebView()).getLastLoadedUrl());
        assertEquals(1.3f, RuntimeEnvironment.getApplication().getResources().getConfiguration().fontScale, 0);
        // The application keeps the 1.3 scale from @Config, but the activity's configuration is
        // expected back at 1.0.
        assertEquals(1.0f, app.activity.getResources().getConfiguration().fontScale, 0);
    }
}
