/*
 * Cooldown duration given as a Long count of seconds.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzCooldownPeriod(
    val seconds: Long
)
