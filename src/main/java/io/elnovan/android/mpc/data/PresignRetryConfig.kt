/*
 * Holds retry settings for presignature generation as plain values, plus two ready-made presets;
 * the class only stores the numbers and computes no delays itself.
 */
package io.elnovan.android.mpc.data

/**
 * Configuration for retry behavior during MPC presignature generation.
 *
 * Uses exponential backoff with a maximum delay cap.
 *
 * @property maxAttempts Maximum number of presignature attempts
 * @property baseDelayMs Base delay in milliseconds before the first retry
 * @property multiplier Multiplier for exponential backoff
 * @property maxDelayMs Maximum delay cap in milliseconds
 */
data class PresignRetryConfig(
    val maxAttempts: Int,
    val baseDelayMs: Long,
    val multiplier: Double,
    val maxDelayMs: Long
) {
    /**
     * FAST keeps the same attempt count and multiplier as DEFAULT, so only the delay scale
     * changes, from seconds down to milliseconds.
     */
    companion object {
        /** Default retry configuration: 3 attempts, 10s base delay, 30s max delay */
        val DEFAULT = PresignRetryConfig(
            maxAttempts = 3,
            baseDelayMs = 10_000L,
            multiplier = 2.0,
            maxDelayMs = 30_000L
        )

        /** Fast retry configuration: 3 attempts, 1ms base delay, 10ms max delay */
        val FAST = PresignRetryConfig(
            maxAttempts = 3,
            baseDelayMs = 1L,
            multiplier = 2.0,
            maxDelayMs = 10L
        )
    }
}
