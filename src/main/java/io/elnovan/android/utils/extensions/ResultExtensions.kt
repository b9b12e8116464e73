/*
 * Gives a Result's failure, or a generic Error when it succeeded.
 */
package io.elnovan.android.utils.extensions

internal fun <T> Result<T>.exception(): Throwable {
    return this.exceptionOrNull() ?: Error("Unknown exception occurred")
}
