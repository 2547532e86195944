/*
 * Lets the web layer ask whether Google Play services can be used on this device, answering with
 * an isAvailable flag.
 */
package com.norrorex.plugins;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

@CapacitorPlugin(name = "AndroidState")
public class AndroidStatePlugin extends Plugin {

    @PluginMethod
    public void isGmsAvailable(PluginCall call) {
        JSObject response = new JSObject();
        // Without an attached activity this reports false and skips the check. Any status other
        // than SUCCESS, such as an update being required, also gives false.
        response.put("isAvailable", getActivity() != null && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS);
        call.resolve(response);
    }
}
