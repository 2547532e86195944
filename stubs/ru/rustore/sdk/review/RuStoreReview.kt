/* Stand-in for the RuStore review SDK, an app-store service that can't be had here: a review flow
 * can be had only when the RuStore app is installed on the device; launching it is logged under
 * the tag "RuStoreReview". */
package ru.rustore.sdk.review

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.review.model.ReviewInfo

const val RUSTORE_PACKAGE = "ru.vk.store"

class RuStoreReviewManager internal constructor(private val context: Context) {
    fun requestReviewFlow(): Task<ReviewInfo> = try {
        context.packageManager.getPackageInfo(RUSTORE_PACKAGE, 0)
        Task.success(ReviewInfo(context.packageName))
    } catch (e: PackageManager.NameNotFoundException) {
        Task.failure(IllegalStateException("RuStore is not installed"))
    }

    fun launchReviewFlow(reviewInfo: ReviewInfo): Task<Unit> {
        Log.i("RuStoreReview", "review flow for ${reviewInfo.packageName}")
        return Task.success(Unit)
    }
}

object RuStoreReviewManagerFactory {
    fun create(context: Context) = RuStoreReviewManager(context)
}
