/*
 * Application class that installs multidex when its base context is attached, then at startup
 * enables Branch logging and creates the Branch auto instance, skipping that creation on API 24
 * and up while the user is locked.
 */
package com.norrorex.app;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import io.branch.referral.Branch;

public class CustomApplicationClass extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Branch.enableLogging();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Skip Branch initialization while the user is still locked
            UserManager userManager = getApplicationContext().getSystemService(UserManager.class);
            if (userManager == null || !userManager.isUserUnlocked()) {
                return;
            }
            Branch.getAutoInstance(this);
            return;
        }
        Branch.getAutoInstance(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context attaches, so secondary dex files are loaded before
        // onCreate.
        MultiDex.install(this);
    }
}
