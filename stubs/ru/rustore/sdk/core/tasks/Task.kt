/* Stand-in for RuStore's task type (see ru.rustore.sdk.review): a task that is already done, with
 * a result or a failure, and calls each listener as it is added. */
package ru.rustore.sdk.core.tasks

class Task<T> private constructor(private val result: T?, private val failure: Throwable?) {
    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> {
        if (failure == null) listener(result as T)
        return this
    }

    fun addOnFailureListener(listener: (Throwable) -> Unit): Task<T> {
        failure?.let(listener)
        return this
    }

    companion object {
        fun <T> success(result: T) = Task(result, null)

        fun <T> failure(failure: Throwable) = Task<T>(null, failure)
    }
}
