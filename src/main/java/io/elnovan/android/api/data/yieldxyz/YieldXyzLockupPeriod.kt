package io.elnovan.android.api.data.yieldxyz

/**
 * Represents a lockup period for a yield opportunity.
 */
data class YieldXyzLockupPeriod(
    val seconds: Long
)
