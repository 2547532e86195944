/* Stand-in for VK ID, a sign-in service that can't be had here: it signs nobody in, and each
 * authorize answers through the callback with a failure that says so. */
package com.vk.id

import android.app.Activity
import android.content.Context

class VKID(context: Context) {
    interface AuthCallback {
        fun onSuccess(accessToken: AccessToken)

        fun onFail(fail: VKIDAuthFail)
    }

    fun authorize(activity: Activity, callback: AuthCallback) {
        callback.onFail(VKIDAuthFail.FailedOAuth("VK ID sign-in is not available in this build"))
    }
}

class AccessToken(val token: String, val userID: Long)

sealed class VKIDAuthFail(val description: String) {
    class Canceled(description: String) : VKIDAuthFail(description)

    class FailedOAuth(description: String) : VKIDAuthFail(description)

    override fun toString() = description
}
