/*
 * Connects a Capacitor plugin named "Adapty" to the Adapty Android SDK so JavaScript can load
 * paywalls, buy and restore subscriptions, and sync the user profile. initialize, or updateProfile
 * when given an id, runs init, which activates the SDK and sets isAdaptyActive. Most other methods
 * reject with code "-2" until that flag is set. Paywall calls fetch the paywall first and then its
 * products in nested callbacks. Each SDK failure becomes a rejection whose message is the SDK
 * error name and whose code is the number from getErrorCode, and the underlying exception is also
 * reported to YandexMetrica.
 */
package com.norrorex.plugins

import com.adapty.Adapty
import com.adapty.errors.AdaptyErrorCode
import com.adapty.models.AdaptyAttributionSource
import com.adapty.models.AdaptyConfig
import com.adapty.models.AdaptyPaywallProduct
import com.adapty.models.AdaptyProfileParameters
import com.adapty.utils.AdaptyLogLevel
import com.adapty.utils.AdaptyResult
import com.adapty.utils.FileLocation
import com.facebook.appevents.AppEventsLogger
import com.getcapacitor.JSArray
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import com.norrorex.app.R
import com.pushwoosh.Pushwoosh
import com.yandex.metrica.YandexMetrica
import io.branch.referral.Branch
import java.io.IOException

@CapacitorPlugin(name = "Adapty")
class AdaptyPlugin : Plugin() {
    /**
     * Becomes true only at the end of init and goes back to false only when logout finishes
     * without error; restorePurchases, getConfigWithProducts, makePurchase and logShowPaywall
     * reject with code "-2" while it is false.
     */
    private var isAdaptyActive = false

    @PluginMethod
    fun initialize(call: PluginCall) {
        // The call resolves as soon as init returns, without waiting for any SDK result; a missing
        // userId rejects with no code argument, unlike the other not-initialized rejections.
        call.getString("userId")?.let {
            init(it)
            call.resolve()
        } ?: call.reject("MOM_ADAPTY_NOT_INITIALIZED")
    }

    @PluginMethod
    fun restorePurchases(call: PluginCall) {
        if (!this.isAdaptyActive) {
            call.reject("MOM_ADAPTY_NOT_INITIALIZED", "-2")
            return
        }

        // Only Success and Error are handled; on Error the mapped code is sent as a string, so
        // NO_PURCHASES_TO_RESTORE reaches JS as code "3".
        Adapty.restorePurchases { result ->
            if (result is AdaptyResult.Success) {
                call.resolve()
            } else if (result is AdaptyResult.Error) {
                val error = result.error.adaptyErrorCode
                call.reject(error.name, getErrorCode(error).toString())
                YandexMetrica.reportError("android::restorePurchases::restorePurchases", result.error.originalError)
            }
        }
    }

    @PluginMethod
    fun updateProfile(call: PluginCall) {
        val userId = call.getString("id")

        // When an id is given, this method activates the SDK itself, so JS can skip initialize;
        // with no id and no earlier activation it rejects.
        if (!this.isAdaptyActive) {
            if (userId != null) {
                init(userId)
            } else {
                call.reject("MOM_ADAPTY_NOT_INITIALIZED", "-2")
                return
            }
        }

        if (!this.isAdaptyActive) {
            call.reject("MOM_ADAPTY_NOT_INITIALIZED", "-2")
            return
        }

        // Once the SDK is active, a call without an id resolves without sending any identity or
        // profile data.
        if (userId == null) {
            call.resolve()
            return
        }

        Branch.getInstance().setIdentity(userId)

        YandexMetrica.setUserProfileID(userId)

        AmplitudePlugin.instance().setUserId(userId)

        // identify runs asynchronously, and its error is only reported, never passed back to JS.
        Adapty.identify(userId) { error ->
            error?.let {
                YandexMetrica.reportError("android::updateProfile::identify", it.originalError)
            }
        }

        // Referring parameters returned after the identity is set are forwarded to Adapty as
        // BRANCH attribution; the empty lambda ignores the result.
        Branch.getAutoInstance(context).setIdentity(userId) { referringParams, _ ->
            referringParams?.let {
                Adapty.updateAttribution(it, AdaptyAttributionSource.BRANCH) { }
            }
        }

        // Every profile carries the ids from the other SDKs, and userId is reused as both the
        // AppMetrica profile id and the Amplitude user id.
        val profileBuilder = AdaptyProfileParameters.Builder()
            .withFacebookAnonymousId(AppEventsLogger.getAnonymousAppDeviceGUID(context))
            .withPushwooshHwid(Pushwoosh.getInstance().hwid)
            .withAppmetricaProfileId(userId)
            .withAmplitudeUserId(userId)

        call.getString("email")?.let {
            profileBuilder.withEmail(it)
        }
        call.getString("stage")?.let {
            profileBuilder.withCustomAttribute("stage", it)
        }
        // Keys with a default (language "en", isDailyNotificationsActive "empty",
        // isNotificationPermissionGranted "unknown") are always written; the other keys are added
        // only when JS sends them.
        call.getString("language", "en")?.let {
            profileBuilder.withCustomAttribute("language", it)
        }
        call.getString("isDailyNotificationsActive", "empty")?.let {
            profileBuilder.withCustomAttribute("isDailyNotificationsActive", it)
        }
        call.getString("billingCountryCode")?.let {
            profileBuilder.withCustomAttribute("billingCountryCode", it)
        }
        call.getString("networkCountryCode")?.let {
            profileBuilder.withCustomAttribute("networkCountryCode", it)
        }
        call.getString("subscriptionTariffId")?.let {
            profileBuilder.withCustomAttribute("subscriptionTariffId", it)
        }
        // The JS key isNotificationPermissionGranted is stored under the shorter attribute name
        // isNotifPermissionGranted.
        call.getString("isNotificationPermissionGranted", "unknown")?.let {
            profileBuilder.withCustomAttribute("isNotifPermissionGranted", it)
        }

        val profileParameters = profileBuilder.build()

        Adapty.updateProfile(profileParameters) { error ->
            error?.let {
                YandexMetrica.reportError("android::updateProfile::updateProfile", it.originalError)
            }
        }
        // The call resolves right after updateProfile is started, so JS never learns about
        // identify or profile update failures.
        call.resolve()
    }

    @PluginMethod
    fun getConfigWithProducts(call: PluginCall) {
        if (!this.isAdaptyActive) {
            call.reject("MOM_ADAPTY_NOT_INITIALIZED", "-2")
            return
        }

        // locale defaults to "en" and is passed to getPaywall only here; makePurchase and
        // logShowPaywall fetch the paywall without a locale.
        val locale: String? = call.getString("locale", "en")
        val paywallId: String? = call.getString("paywallId")

        paywallId?.let {
            Adapty.getPaywall(it, locale = locale) { result ->
                if (result is AdaptyResult.Success) {
                    val paywall = result.value

                    // Products are requested only after the paywall arrives, because
                    // getPaywallProducts takes the paywall object; a failure at either stage
                    // rejects and reports with the paywall id in the message.
                    Adapty.getPaywallProducts(paywall) { responseResult ->
                        if (responseResult is AdaptyResult.Success) {
                            val products = responseResult.value

                            val configWithProducts: JSObject = JSObject()
                            val productsArray: JSArray = JSArray()

                            products.forEach { product ->
                                productsArray.put(makeJSProduct(product))
                            }

                            // config is the remote config as a JSON string, or "" when the paywall
                            // has none, so JS has to parse it and handle the empty case.
                            configWithProducts.put("config", paywall.remoteConfig?.jsonString ?: "")
                            configWithProducts.put("products", productsArray)

                            call.resolve(configWithProducts)
                        } else if (responseResult is AdaptyResult.Error) {
                            val error = responseResult.error.adaptyErrorCode
                            call.reject(error.name, getErrorCode(error).toString())
                            YandexMetrica.reportError("android::getConfigWithProducts::getPaywallProducts $it", responseResult.error.originalError)
                        }
                    }
                } else if (result is AdaptyResult.Error) {
                    val error = result.error.adaptyErrorCode
                    call.reject(error.name, getErrorCode(error).toString())
                    YandexMetrica.reportError("android::getConfigWithProducts::getPaywall $it", result.error.originalError)
                }
            }
        } ?: call.reject("MOM_PAYWALL_ID_NOT_SET", "-1")
    }

    @PluginMethod
    fun makePurchase(call: PluginCall) {
        if (!this.isAdaptyActive) {
            call.reject("MOM_ADAPTY_NOT_INITIALIZED", "-2")
            return
        }

        val paywallId: String? = call.getString("paywallId")
        val productId: String? = call.getString("productId")

        if (paywallId == null) {
            call.reject("MOM_PAYWALL_ID_NOT_SET", "-1")
            return
        }
        if (productId == null) {
            call.reject("MOM_PRODUCT_ID_NOT_SET", "-1")
            return
        }

        // The paywall and its products are fetched again for every purchase, and the product is
        // picked by vendorProductId; when none matches, the call rejects with
        // "MOM_PRODUCT_NOT_FOUND" and "-1".
        Adapty.getPaywall(paywallId) { result ->
            if (result is AdaptyResult.Success) {
                val paywall = result.value

                Adapty.getPaywallProducts(paywall) { responseResult ->
                    if (responseResult is AdaptyResult.Success) {
                        val products = responseResult.value

                        val product = products.firstOrNull { it.vendorProductId == productId }

                        product?.let {
                            // The purchase needs the current activity to show the billing flow; a
                            // cancellation by the user comes back as an Error with USER_CANCELED
                            // and reaches JS as code "1".
                            Adapty.makePurchase(activity, it) { purchaseResult ->
                                if (purchaseResult is AdaptyResult.Success) {
                                    call.resolve()
                                } else if (purchaseResult is AdaptyResult.Error) {
                                    val error = purchaseResult.error.adaptyErrorCode
                                    call.reject(error.name, getErrorCode(error).toString())
                                    YandexMetrica.reportError("android::makePurchase::makePurchase $paywallId::$productId", purchaseResult.error.originalError)
                                }
                            }
                        } ?: call.reject("MOM_PRODUCT_NOT_FOUND", "-1")
                    } else if (responseResult is AdaptyResult.Error) {
                        val error = responseResult.error.adaptyErrorCode
                        call.reject(error.name, getErrorCode(error).toString())
                        YandexMetrica.reportError("android::makePurchase::getPaywallProducts $paywallId", responseResult.error.originalError)
                    }
                }
            } else if (result is AdaptyResult.Error) {
                val error = result.error.adaptyErrorCode
                call.reject(error.name, getErrorCode(error).toString())
                YandexMetrica.reportError("android::makePurchase::getPaywall $paywallId", result.error.originalError)
            }
        }
    }

    @PluginMethod
    fun logShowPaywall(call: PluginCall) {
        if (!this.isAdaptyActive) {
            call.reject("MOM_ADAPTY_NOT_INITIALIZED", "-2")
            return
        }

        // A missing paywallId is ignored without any rejection.
        call.getString("paywallId")?.let {
            Adapty.getPaywall(it) { result ->
                if (result is AdaptyResult.Success) {
                    val paywall = result.value

                    Adapty.logShowPaywall(paywall)
                } else if (result is AdaptyResult.Error) {
                    YandexMetrica.reportError("android::logShowPaywall::getPaywall", result.error.originalError)
                }
            }
        }

        // The call resolves immediately, before the paywall fetch finishes, so logging failures
        // are only reported.
        call.resolve()
    }

    @PluginMethod
    fun isTinkoffAppInstalled(call: PluginCall) {
        val response: JSObject = JSObject()
        response.put("isTinkoffAppInstalled", true)
        call.resolve(response)
    }

    @PluginMethod
    fun logout(call: PluginCall) {
        // The call resolves without waiting for the callback, and isAdaptyActive stays true until
        // the callback reports no error, so SDK methods called in between still pass the check.
        Adapty.logout { error ->
            if (error == null) {
                isAdaptyActive = false
            }
        }
        call.resolve()
    }

    private fun init(userId: String) {
        // The SDK key comes from an app string resource, and every call runs activate again with
        // the given customer user id, so calling initialize twice activates twice.
        val adaptyCallbackKey = context.getString(R.string.adapty_sdk_key)
        val builder = AdaptyConfig.Builder(adaptyCallbackKey)
            .withCustomerUserId(userId)
        Adapty.activate(context, builder.build())
        Adapty.setLogLevel(AdaptyLogLevel.VERBOSE)

        // An IOException while setting fallback paywalls is only reported; the flag below is still
        // set, so activation counts as done without fallback paywalls.
        try {
            Adapty.setFallbackPaywalls(FileLocation.fromAsset("fallback_paywalls.json"))
        } catch (e: IOException) {
            YandexMetrica.reportError("android::init", e)
        }

        this.isAdaptyActive = true
    }

    /**
     * Builds a flat JSObject with the price amount and currency symbol for every product, and adds
     * duration fields only when a subscription period exists; for example, a one-month period
     * gives subscriptionDuration 1 and the unit enum name lowercased, so MONTH becomes "month".
     */
    private fun makeJSProduct(product: AdaptyPaywallProduct): JSObject {
        val jsProduct: JSObject = JSObject()

        jsProduct.put("productId", product.vendorProductId)
        jsProduct.put("fullPrice", product.price.amount)
        jsProduct.put("currencySymbol", product.price.currencySymbol)

        if (product.subscriptionDetails?.subscriptionPeriod != null) {
            jsProduct.put("subscriptionDuration", product.subscriptionDetails?.subscriptionPeriod!!.numberOfUnits)
            val durationUnit = product.subscriptionDetails?.subscriptionPeriod!!.unit.name.lowercase()
            jsProduct.put("subscriptionDurationUnit", durationUnit)
        }

        return jsProduct
    }

    /**
     * Folds many SDK codes into five numbers; for example, BILLING_SERVICE_TIMEOUT gives 4, and
     * any code not listed here gives 0.
     */
    private fun getErrorCode(errorCode: AdaptyErrorCode): Int {
        return when (errorCode) {
            AdaptyErrorCode.USER_CANCELED -> MomErrorCode.USER_CANCELED.value
            AdaptyErrorCode.ITEM_ALREADY_OWNED -> MomErrorCode.ITEM_ALREADY_OWNED.value
            AdaptyErrorCode.NO_PURCHASES_TO_RESTORE -> MomErrorCode.NO_PURCHASES_TO_RESTORE.value
            AdaptyErrorCode.BILLING_ERROR,
            AdaptyErrorCode.BILLING_SERVICE_DISCONNECTED,
            AdaptyErrorCode.BILLING_SERVICE_TIMEOUT,
            AdaptyErrorCode.BILLING_SERVICE_UNAVAILABLE,
            AdaptyErrorCode.BILLING_UNAVAILABLE ->
                MomErrorCode.BILLING_ERROR.value
            else -> MomErrorCode.UNKNOWN.value
        }
    }

    /**
     * toString returns the number rather than the constant name, so string interpolation of
     * BILLING_ERROR yields "4"; getErrorCode reads value directly instead.
     */
    private enum class MomErrorCode(val value: Int) {
        UNKNOWN(0), USER_CANCELED(1), ITEM_ALREADY_OWNED(2), NO_PURCHASES_TO_RESTORE(3), BILLING_ERROR(4);

        override fun toString(): String {
            return value.toString()
        }
    }
}
