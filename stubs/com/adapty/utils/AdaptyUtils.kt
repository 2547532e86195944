/* Stand-in for Adapty's utility types (see com.adapty.Adapty). */
package com.adapty.utils

import com.adapty.errors.AdaptyError

enum class AdaptyLogLevel { VERBOSE }

sealed class AdaptyResult<out T> {
    class Success<T>(val value: T) : AdaptyResult<T>()

    class Error(val error: AdaptyError) : AdaptyResult<Nothing>()
}

class FileLocation private constructor(val assetName: String) {
    companion object {
        fun fromAsset(name: String) = FileLocation(name)
    }
}
