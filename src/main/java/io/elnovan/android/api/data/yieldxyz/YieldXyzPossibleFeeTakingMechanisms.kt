/*
 * Four independent flags, one per fee kind; all must be given.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzPossibleFeeTakingMechanisms(
    val depositFee: Boolean,
    val managementFee: Boolean,
    val performanceFee: Boolean,
    val validatorRebates: Boolean
)
