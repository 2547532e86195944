/*
 * Broadcast receiver that, on each delivered broadcast, reads the payload string extra from the
 * incoming intent.
 */
package com.norrorex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SilentPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getStringExtra(".extra.payload");
    }
}
