/*
 * Describes a payout from a source address, with expiry and nonce passed as strings.
 */
package io.elnovan.android.api.data.noah

/**
 * trigger and businessFee default to null, while the other five fields must be given.
 */
data class NoahInitiatePayoutRequest(
    val payoutId: String,
    val sourceAddress: String,
    val expiry: String,
    val nonce: String,
    val network: String,
    val trigger: NoahOnchainDepositSourceTrigger? = null,
    val businessFee: NoahBusinessFee? = null
)
