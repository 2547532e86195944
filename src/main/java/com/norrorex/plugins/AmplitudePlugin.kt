/*
 * Bridges calls from the web side to the Amplitude Android SDK. load builds one client from an API
 * key held in a string resource and stores it in the companion object. Each plugin method reads
 * its arguments from the PluginCall, passes an event, revenue, user property or reset to that
 * client, then resolves or rejects the call. Because the client lives in the companion, native
 * code can reach it through instance(), but load must run before any method or instance() is used.
 */
package com.norrorex.plugins

import com.amplitude.android.Amplitude
import com.amplitude.android.Configuration
import com.amplitude.android.events.Identify
import com.amplitude.android.events.Revenue
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import com.norrorex.app.R
import org.json.JSONException

@CapacitorPlugin(name = "Amplitude")
class AmplitudePlugin : Plugin() {
    override fun load() {
        val configuration = Configuration(
            apiKey = context.getString(R.string.amplitude_api_key),
            context = activity.applicationContext,
        )
        // Assigns the companion field, so a later load replaces the client that every caller of
        // instance() sees.
        client = Amplitude(configuration)
    }

    @PluginMethod
    @Throws(JSONException::class)
    fun logEvent(call: PluginCall) {
        // A missing event name rejects the call and returns early, so nothing is tracked.
        val eventName = call.getString("event") ?: run {
            call.reject("Amplitude event name must be set")
            return
        }

        if (call.hasOption("params")) {
            val props = call.getObject("params")

            // Copies each key of the JSON object into a Kotlin map, because track takes a map of
            // properties; each value is passed on as read from the object.
            val mappedProperties = buildMap {
                val keys = props.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = props[key]
                    put(key, value)
                }
            }

            client.track(eventName, mappedProperties)
        } else {
            client.track(eventName)
        }
        call.resolve()
    }

    @PluginMethod
    fun logRevenue(call: PluginCall) {
        val productId = call.getString("productId")
        val price = call.getDouble("price")
        val receipt = call.getString("receipt")
        val receiptSignature = call.getString("receiptSignature")
        // All four fields are required; if any one is absent the call is rejected and no revenue
        // is sent.
        if (productId != null && price != null && receipt != null && receiptSignature != null) {
            val revenue = Revenue()
            revenue.productId = productId
            revenue.price = price
            revenue.setReceipt(receipt, receiptSignature)
            client.revenue(revenue)
            call.resolve()
        } else {
            call.reject("Amplitude can't log revenue. Set 'productId', 'price', 'receipt', 'receiptSignature'")
        }
    }

    @PluginMethod
    fun setUserProperty(call: PluginCall) {
        val name = call.getString("name")
        val type = call.getString("type")
        if (name != null && type != null && call.hasOption("value")) {
            val value = getUserPropertyValue(call, type)
            // An unsupported type such as "boolean" gives null, so no identify is sent, yet the
            // call still resolves below.
            if (value != null) {
                val identify = Identify()
                identify.set(name, value)
                client.identify(identify)
            }
            call.resolve()
        } else {
            call.reject("Amplitude can't identify user. Set 'name', 'type' and 'value'")
        }
    }

    @PluginMethod
    fun reset(call: PluginCall) {
        client.reset()
        call.resolve()
    }

    /**
     * Chooses a reader by the declared type: "string" reads a String, "number" reads a Double, and
     * any other type returns null.
     */
    private fun getUserPropertyValue(call: PluginCall, type: String): Any? {
        return if (type == "string") {
            call.getString("value")
        } else if (type == "number") {
            call.getDouble("value")
        } else null
    }

    companion object {
        private lateinit var client: Amplitude

        fun instance(): Amplitude {
            return client
        }
    }
}
