/* Stand-in for the Adapty SDK, a billing service that can't be had here. It works locally from
 * what it is given: paywalls come from the fallback asset (JSON: {"paywalls": [{"id",
 * "remote_config": {"lang", "data"}, "products": [{"vendor_product_id", "price", "currency_symbol",
 * "period_unit", "period_units"}]}]}); profile, attribution and shown paywalls are kept and logged
 * under the tag "Adapty". Nothing is paid here: a purchase ends in a billing error unless a test
 * sets another store. */
package com.adapty

import android.app.Activity
import android.content.Context
import android.util.Log
import com.adapty.errors.AdaptyError
import com.adapty.errors.AdaptyErrorCode
import com.adapty.models.AdaptyAttributionSource
import com.adapty.models.AdaptyConfig
import com.adapty.models.AdaptyPaywall
import com.adapty.models.AdaptyPaywallProduct
import com.adapty.models.AdaptyProfileParameters
import com.adapty.utils.AdaptyLogLevel
import com.adapty.utils.AdaptyResult
import com.adapty.utils.FileLocation
import org.json.JSONObject
import java.io.IOException

object Adapty {
    private const val TAG = "Adapty"
    private var context: Context? = null
    private var config: AdaptyConfig? = null
    private var customerUserId: String? = null
    private var logLevel = AdaptyLogLevel.VERBOSE
    private var paywalls = emptyMap<String, AdaptyPaywall>()
    private var profile: AdaptyProfileParameters? = null
    private val attributions = mutableMapOf<AdaptyAttributionSource, Any>()
    private val shownPaywalls = mutableListOf<String>()
    private val purchases = mutableListOf<String>()

    /** Charges for a product and tells whether it was paid: nothing is, but in a test. */
    @JvmStatic
    var store: (AdaptyPaywallProduct) -> Boolean = { false }

    fun activate(context: Context, config: AdaptyConfig) {
        this.context = context.applicationContext
        this.config = config
        customerUserId = config.customerUserId
        Log.i(TAG, "activate $customerUserId")
    }

    /**
     * The level is stored, but nothing in this stub reads it. Every call logs with Log.i, whereas
     * the real SDK uses its log level to filter its own output.
     */
    fun setLogLevel(level: AdaptyLogLevel) {
        logLevel = level
    }

    fun setFallbackPaywalls(location: FileLocation) {
        val assets = (context ?: throw IOException("Adapty is not activated")).assets
        val json = JSONObject(assets.open(location.assetName).bufferedReader().use { it.readText() }).getJSONArray("paywalls")
        paywalls = (0 until json.length()).map { json.getJSONObject(it) }.map { paywall ->
            val config = paywall.optJSONObject("remote_config")
            val products = paywall.getJSONArray("products")
            AdaptyPaywall(
                paywall.getString("id"),
                config?.let { AdaptyPaywall.RemoteConfig(it.getString("lang"), it.getJSONObject("data").toString()) },
                (0 until products.length()).map { product(products.getJSONObject(it)) },
            )
        }.associateBy { it.id }
    }

    private fun product(json: JSONObject) = AdaptyPaywallProduct(
        json.getString("vendor_product_id"),
        AdaptyPaywallProduct.Price(json.getString("price").toBigDecimal(), json.getString("currency_symbol")),
        json.optString("period_unit").takeIf { it.isNotEmpty() }?.let {
            AdaptyPaywallProduct.SubscriptionDetails(
                AdaptyPaywallProduct.Period(AdaptyPaywallProduct.PeriodUnit.valueOf(it.uppercase()), json.getInt("period_units")))
        },
    )

    private fun error(code: AdaptyErrorCode, message: String) = AdaptyResult.Error(AdaptyError(IllegalStateException(message), code))

    fun getPaywall(id: String, locale: String? = null, callback: (AdaptyResult<AdaptyPaywall>) -> Unit) {
        Log.i(TAG, "paywall $id $locale")
        callback(
            if (context == null) error(AdaptyErrorCode.NOT_ACTIVATED, "Adapty is not activated")
            else paywalls[id]?.let { AdaptyResult.Success(it) } ?: error(AdaptyErrorCode.PAYWALL_NOT_FOUND, "No paywall $id"),
        )
    }

    /**
     * Returns the products read from the fallback asset as they are. The real SDK fetches their
     * details from Google Play.
     */
    fun getPaywallProducts(paywall: AdaptyPaywall, callback: (AdaptyResult<List<AdaptyPaywallProduct>>) -> Unit) {
        callback(AdaptyResult.Success(paywall.products))
    }

    /**
     * Never opens Google Play billing as the real SDK does. The store property alone decides the
     * result, and the activity is not used.
     */
    fun makePurchase(activity: Activity, product: AdaptyPaywallProduct, callback: (AdaptyResult<String>) -> Unit) {
        val paid = store(product)
        Log.i(TAG, "purchase ${product.vendorProductId} paid $paid")
        if (paid) {
            purchases += product.vendorProductId
            callback(AdaptyResult.Success(product.vendorProductId))
        } else {
            callback(error(AdaptyErrorCode.BILLING_ERROR, "Billing is not available here"))
        }
    }

    fun restorePurchases(callback: (AdaptyResult<List<String>>) -> Unit) {
        Log.i(TAG, "restore $purchases")
        callback(
            if (purchases.isEmpty()) error(AdaptyErrorCode.NO_PURCHASES_TO_RESTORE, "No purchases to restore")
            else AdaptyResult.Success(purchases.toList()),
        )
    }

    fun identify(customerUserId: String, callback: (AdaptyError?) -> Unit) {
        this.customerUserId = customerUserId
        Log.i(TAG, "identify $customerUserId")
        callback(null)
    }

    fun updateProfile(params: AdaptyProfileParameters, callback: (AdaptyError?) -> Unit) {
        profile = params
        Log.i(TAG, "profile $params")
        callback(null)
    }

    fun updateAttribution(attribution: Any, source: AdaptyAttributionSource, callback: (AdaptyError?) -> Unit) {
        attributions[source] = attribution
        Log.i(TAG, "attribution $source $attribution")
        callback(null)
    }

    fun logShowPaywall(paywall: AdaptyPaywall) {
        shownPaywalls += paywall.id
        Log.i(TAG, "shown ${paywall.id}")
    }

    fun logout(callback: (AdaptyError?) -> Unit) {
        customerUserId = null
        profile = null
        Log.i(TAG, "logout")
        callback(null)
    }
}
