/*
 * Holds one validator record as an immutable value, where only address is required and every other
 * property defaults to null, so a record can be built from any subset of fields.
 */
package io.elnovan.android.api.data.yieldxyz

/**
 * Amounts such as tvl, minimumStake and pricePerShare are kept as strings and are never parsed
 * here.
 */
data class YieldXyzValidator(
    val address: String,
    val name: String? = null,
    val logoURI: String? = null,
    val website: String? = null,
    val rewardRate: YieldXyzRewardRate? = null,
    val provider: YieldXyzProvider? = null,
    val commission: Double? = null,
    val tvlUsd: String? = null,
    val tvl: String? = null,
    val tvlRaw: String? = null,
    val votingPower: Double? = null,
    val preferred: Boolean? = null,
    val minimumStake: String? = null,
    val remainingPossibleStake: String? = null,
    val remainingSlots: Int? = null,
    val nominatorCount: Int? = null,
    val status: String? = null,
    val providerId: String? = null,
    val pricePerShare: String? = null,
    val subnetId: Int? = null,
    val subnetName: String? = null,
    val marketCap: String? = null,
    val tokenSymbol: String? = null
)
