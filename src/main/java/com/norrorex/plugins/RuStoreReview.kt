/*
 * Exposes RuStore in-app review to the web side. One method only checks whether a review flow can
 * be requested; the other requests the flow and then launches it. Each method builds a fresh
 * review manager and finishes its PluginCall from the task listeners.
 */
package com.norrorex.plugins

import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import ru.rustore.sdk.review.RuStoreReviewManager
import ru.rustore.sdk.review.RuStoreReviewManagerFactory
import ru.rustore.sdk.review.model.ReviewInfo

@CapacitorPlugin(name = "RuStoreReview")
class RuStoreReview : Plugin() {
    @PluginMethod
    public fun isRuStoreAvailable(call: PluginCall) {
        val ret = JSObject()

        // Создание менеджера отзывов
        val reviewManager = RuStoreReviewManagerFactory.create(activity.applicationContext)
        // Запрос информации
        val reviewInfoTask = reviewManager.requestReviewFlow()

        // This call never rejects: success resolves with isAvailable set to true, and any failure
        // resolves with isAvailable set to false.
        reviewInfoTask
            .addOnSuccessListener {
                ret.put("isAvailable", true)
                call.resolve(ret)
            }.addOnFailureListener {
                ret.put("isAvailable", false)
                call.resolve(ret)
            }
    }

    @PluginMethod
    fun openReview(call: PluginCall) {
        // Создание менеджера отзывов
        val reviewManager = RuStoreReviewManagerFactory.create(activity.applicationContext)

        // Запрос информации
        val reviewInfoTask = reviewManager.requestReviewFlow()

        reviewInfoTask
            .addOnSuccessListener { reviewInfo ->
                launchReviewFlow(call, reviewManager, reviewInfo)
            }.addOnFailureListener { throwable ->
                call.reject(throwable.message)
            }
    }

    /**
     * Runs only after requestReviewFlow succeeds and reuses the same manager and ReviewInfo; the
     * call resolves with no data, or rejects with the failure's message.
     */
    private fun launchReviewFlow(call: PluginCall, manager: RuStoreReviewManager, reviewInfo: ReviewInfo) {
        manager.launchReviewFlow(reviewInfo)
            .addOnSuccessListener {
                call.resolve()
            }.addOnFailureListener { throwable ->
                call.reject(throwable.message)
            }
    }
}
