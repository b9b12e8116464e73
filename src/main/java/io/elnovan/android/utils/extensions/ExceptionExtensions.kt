/*
 * Both helpers discard the block's result and any exception it throws, and return Unit.
 */
package io.elnovan.android.utils.extensions

// Runs the block and swallows any exception it throws.
fun ignoreExceptions(block: () -> Unit) {
    runCatching { block() }
}

// Runs the suspending block and swallows any exception it throws.
suspend fun ignoreExceptionsCo(block: suspend () -> Unit) {
    runCatching { block() }
}
