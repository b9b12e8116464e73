/*
 * Holds optional aggregate figures that all default to null, with amounts kept as strings and the
 * user count as an Int.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzStatistics(
    val tvlUsd: String? = null,
    val tvl: String? = null,
    val uniqueUsers: Int? = null,
    val averagePositionSizeUsd: String? = null,
    val averagePositionSize: String? = null
)
