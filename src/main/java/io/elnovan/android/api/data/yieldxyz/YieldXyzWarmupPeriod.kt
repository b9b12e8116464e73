/*
 * Wraps a warmup period as a whole number of seconds.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzWarmupPeriod(
    val seconds: Long
)
