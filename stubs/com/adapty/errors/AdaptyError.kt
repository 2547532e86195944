/* Stand-in for Adapty's errors (see com.adapty.Adapty): the codes the app maps, and those the
 * stand-in answers with. */
package com.adapty.errors

class AdaptyError(val originalError: Throwable, val adaptyErrorCode: AdaptyErrorCode) : Exception(originalError.message, originalError)

enum class AdaptyErrorCode {
    NOT_ACTIVATED,
    PAYWALL_NOT_FOUND,
    USER_CANCELED,
    ITEM_ALREADY_OWNED,
    NO_PURCHASES_TO_RESTORE,
    BILLING_ERROR,
    BILLING_SERVICE_DISCONNECTED,
    BILLING_SERVICE_TIMEOUT,
    BILLING_SERVICE_UNAVAILABLE,
    BILLING_UNAVAILABLE,
}
