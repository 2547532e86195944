/*
 * Runs VK ID sign-in from the web side. login saves the PluginCall and starts authorization, and
 * the shared callback later finishes that saved call with the user id and token, or with a
 * rejection.
 */
package com.norrorex.plugins

import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import com.vk.id.AccessToken
import com.vk.id.VKID
import com.vk.id.VKIDAuthFail

@CapacitorPlugin(name = "VKLogin")
class VKLoginPlugin : Plugin() {
    // Plugin call for callback
    private lateinit var pluginCall: PluginCall
    private lateinit var vkid: VKID

    override fun load() {
        vkid = VKID(activity.applicationContext)
    }

    @PluginMethod
    fun login(call: PluginCall) {
        // Запоминаем для того чтобы вызвать результат позже из callback
        this.pluginCall = call
        // Only one pending call is kept, so a second login before the callback replaces the first,
        // and only the latest call gets the result.
        vkid.authorize(activity, vkAuthCallback)
    }

    private val vkAuthCallback: VKID.AuthCallback = object : VKID.AuthCallback {
        override fun onSuccess(accessToken: AccessToken) {
            val ret = JSObject()
            ret.put("userId", accessToken.userID)
            ret.put("accessToken", accessToken.token)
            pluginCall.resolve(ret)
        }

        override fun onFail(fail: VKIDAuthFail) {
            // A cancel by the user rejects with an empty message; any other failure rejects with
            // the failure's string form.
            val isCanceled = fail is VKIDAuthFail.Canceled
            if (isCanceled) {
                pluginCall.reject("")
            } else {
                pluginCall.reject(fail.toString())
            }
        }
    }
}
