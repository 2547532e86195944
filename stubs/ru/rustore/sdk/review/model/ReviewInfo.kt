/* Stand-in for RuStore's review info (see ru.rustore.sdk.review): the app to be reviewed. */
package ru.rustore.sdk.review.model

class ReviewInfo(val packageName: String)
