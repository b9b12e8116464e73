/*
 * Holds optional minimum and maximum entry amounts as nullable strings.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzEntryLimits(
    val minimum: String? = null,
    val maximum: String? = null
)
