/*
 * Capacitor bridge activity for the app: it installs the splash screen, registers the native
 * plugins and starts Branch before the bridge is created, pins the font scale at 1.0, and flags
 * each new intent so Branch opens a fresh session.
 */
package com.norrorex.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.core.splashscreen.SplashScreen;

import co.boundstate.BranchDeepLinks;

import com.codetrixstudio.capacitor.GoogleAuth.GoogleAuth;
import com.getcapacitor.BridgeActivity;
import com.norrorex.plugins.AdaptyPlugin;
import com.norrorex.plugins.AmplitudePlugin;
import com.norrorex.plugins.AndroidStatePlugin;
import com.norrorex.plugins.AppMetricaPlugin;
import com.norrorex.plugins.ButtonVibrationPlugin;
import com.norrorex.plugins.CrispChatPlugin;
import com.norrorex.plugins.FirebasePlugin;
import com.norrorex.plugins.PushwooshPlugin;
import com.norrorex.plugins.RuStoreReview;
import com.norrorex.plugins.UtilPlugin;
import com.norrorex.plugins.VKLoginPlugin;

import io.branch.referral.Branch;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        SplashScreen.installSplashScreen(this);
        // Plugins are registered before super.onCreate so they are in place when the bridge is set
        // up there.
        registerPlugins();
        super.onCreate(savedInstanceState);
    }

    // Ignore the system font scale
    @Override
    protected void attachBaseContext(Context newBase) {
        // The configuration is copied from newBase so every other setting stays as is; with
        // fontScale 1.0, text sized in sp keeps one size whatever the system setting.
        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
        overrideConfiguration.fontScale = 1.0f;
        applyOverrideConfiguration(overrideConfiguration);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            // Let Branch start a new session for the new intent: the plugins handle it inside super
            intent.putExtra("branch_force_new_session", true);
        }
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent rather than the one that
        // first launched the activity.
        setIntent(intent);
    }

    private void registerPlugins() {
        registerPlugin(BranchDeepLinks.class);
        // Creates the Branch auto instance from the activity right after the Branch plugin is
        // registered and before the other plugins.
        Branch.getAutoInstance(this);
        registerPlugin(AppMetricaPlugin.class);
        registerPlugin(FirebasePlugin.class);
        registerPlugin(AmplitudePlugin.class);
        registerPlugin(VKLoginPlugin.class);
        registerPlugin(AndroidStatePlugin.class);
        registerPlugin(AdaptyPlugin.class);
        registerPlugin(CrispChatPlugin.class);
        registerPlugin(ButtonVibrationPlugin.class);
        registerPlugin(GoogleAuth.class);
        registerPlugin(PushwooshPlugin.class);
        registerPlugin(UtilPlugin.class);
        registerPlugin(RuStoreReview.class);
    }
}
