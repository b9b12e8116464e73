/*
 * Submit settings: optional progress callback, 4-second polling and a 900,000 ms (15-minute)
 * timeout.
 */
package io.elnovan.android.yield

data class YieldSubmitOptions(
    val onProgress: ((YieldSubmitProgress) -> Unit)? = null,
    val pollIntervalMs: Long = 4_000,
    val timeoutMs: Long = 15 * 60 * 1000,
)
