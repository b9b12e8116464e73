/*
 * Holds deposit, withdrawal, performance and management fee values as non-null doubles.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzFee(
    val deposit: Double,
    val withdrawal: Double,
    val performance: Double,
    val management: Double,
)
