/*
 * Provides two country lookups for the web side, one from the Play Billing config and one from the
 * mobile network. load builds the BillingClient that getBillingCountry uses. Both methods resolve
 * with "unknown" instead of rejecting when no country can be read.
 */
package com.norrorex.plugins

import android.content.Context
import android.telephony.TelephonyManager
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin

@CapacitorPlugin(name = "Util")
class UtilPlugin : Plugin() {
    private lateinit var billingClient: BillingClient

    /**
     * Purchase updates are not acted on here; the listener only logs each update.
     */
    private var purchaseUpdatedListener = PurchasesUpdatedListener { _: BillingResult, _: List<Purchase>? ->
        Log.d("MOM::Util", "Do nothing")
    }

    override fun load() {
        billingClient = BillingClient
            .newBuilder(context)
            .setListener(purchaseUpdatedListener)
            .enablePendingPurchases()
            .build()
    }

    @PluginMethod
    fun getBillingCountry(call: PluginCall) {
        val params = GetBillingConfigParams
            .newBuilder()
            .build()

        // The country is taken only when the response code is OK and a config is present; an error
        // code or a null config leaves "unknown".
        billingClient.getBillingConfigAsync(params) { billingResult, billingConfig ->
            var countryCode = "unknown"
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (billingConfig != null) {
                    countryCode = billingConfig.countryCode
                }
            }

            val ret = JSObject()
            ret.put("billingCountryCode", countryCode)
            call.resolve(ret)
        }
    }

    @PluginMethod
    fun getNetworkCountry(call: PluginCall) {
        var countryCode = "unknown"

        // Any exception from the service lookup or the cast is caught here, so the call always
        // resolves.
        try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            countryCode = telephonyManager.networkCountryIso
        } catch (ignore: Exception) {
            // keep "unknown" if the country can't be read
        }

        val ret = JSObject()
        ret.put("networkCountryCode", countryCode)
        call.resolve(ret)
    }
}
