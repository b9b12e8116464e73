/*
 * Immutable value holder describing how a yield works, with no behaviour beyond the equality, copy
 * and toString methods a data class generates.
 */
package io.elnovan.android.api.data.yieldxyz

/**
 * Lockup, cooldown, warmup, fee and extra transaction formats default to null, so callers may omit
 * them; every other property must be supplied.
 */
data class YieldXyzMechanics(
    val type: YieldXyzMechanicsType,
    val requiresValidatorSelection: Boolean,
    val rewardSchedule: YieldXyzRewardSchedule,
    val rewardClaiming: YieldXyzRewardClaiming,
    val gasFeeToken: YieldXyzToken,
    val lockupPeriod: YieldXyzLockupPeriod? = null,
    val cooldownPeriod: YieldXyzCooldownPeriod? = null,
    val warmupPeriod: YieldXyzWarmupPeriod? = null,
    val fee: YieldXyzFee? = null,
    val entryLimits: YieldXyzEntryLimits,
    val supportsLedgerWalletApi: Boolean,
    val extraTransactionFormatsSupported: List<String>? = null,
    val arguments: YieldXyzArguments,
    val possibleFeeTakingMechanisms: YieldXyzPossibleFeeTakingMechanisms,
)
