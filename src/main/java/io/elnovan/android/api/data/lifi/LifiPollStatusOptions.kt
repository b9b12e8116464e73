package io.elnovan.android.api.data.lifi

/**
 * Polling configuration for LiFi status checks.
 */
data class LifiPollStatusOptions(
    val everyMs: Long = 10_000,
    val initialDelayMs: Long = 0,
    val timeoutMs: Long = 600_000,
    val maxConsecutiveErrors: Int = 5,
)
