/* Stand-in for Huawei's install-referrer listener, which no registry here serves: Branch links it
 * at session start. Nothing implements it here. */
package com.huawei.hms.ads.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
