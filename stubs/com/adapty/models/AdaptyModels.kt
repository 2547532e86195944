/* Stand-in for Adapty's models (see com.adapty.Adapty). */
package com.adapty.models

import java.math.BigDecimal

enum class AdaptyAttributionSource { BRANCH }

class AdaptyConfig private constructor(val apiKey: String, val customerUserId: String?) {
    class Builder(private val apiKey: String) {
        private var customerUserId: String? = null

        fun withCustomerUserId(id: String) = apply { customerUserId = id }

        fun build() = AdaptyConfig(apiKey, customerUserId)
    }
}

class AdaptyPaywall(val id: String, val remoteConfig: RemoteConfig?, val products: List<AdaptyPaywallProduct>) {
    class RemoteConfig(val locale: String, val jsonString: String)
}

class AdaptyPaywallProduct(val vendorProductId: String, val price: Price, val subscriptionDetails: SubscriptionDetails?) {
    class Price(val amount: BigDecimal, val currencySymbol: String)

    class SubscriptionDetails(val subscriptionPeriod: Period?)

    class Period(val unit: PeriodUnit, val numberOfUnits: Int)

    enum class PeriodUnit { DAY, WEEK, MONTH, YEAR }
}

class AdaptyProfileParameters private constructor(val fields: Map<String, String>, val customAttributes: Map<String, String>) {
    override fun toString() = "$fields custom $customAttributes"

    class Builder {
        private val fields = linkedMapOf<String, String>()
        private val customAttributes = linkedMapOf<String, String>()

        fun withEmail(email: String) = apply { fields["email"] = email }

        fun withFacebookAnonymousId(id: String) = apply { fields["facebookAnonymousId"] = id }

        fun withPushwooshHwid(hwid: String) = apply { fields["pushwooshHwid"] = hwid }

        fun withAppmetricaProfileId(id: String) = apply { fields["appmetricaProfileId"] = id }

        fun withAmplitudeUserId(id: String) = apply { fields["amplitudeUserId"] = id }

        fun withCustomAttribute(key: String, value: String) = apply { customAttributes[key] = value }

        fun build() = AdaptyProfileParameters(fields, customAttributes)
    }
}
