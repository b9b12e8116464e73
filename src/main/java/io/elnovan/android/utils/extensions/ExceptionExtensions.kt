/*
 * Both helpers discard the block's result and any exception it throws, and return Unit;
 * cancellation of the calling coroutine still propagates.
 */
package io.elnovan.android.utils.extensions

import kotlin.coroutines.cancellation.CancellationException

// Runs the block and swallows any exception it throws.
fun ignoreExceptions(block: () -> Unit) {
    runCatching { block() }
}

// Runs the suspending block and swallows any exception it throws, except cancellation.
suspend fun ignoreExceptionsCo(block: suspend () -> Unit) {
    runCatching { block() }.onFailure { if (it is CancellationException) throw it }
}
