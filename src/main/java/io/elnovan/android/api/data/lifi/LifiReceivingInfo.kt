/*
 * Carries the receiving side of a transfer: destination chain, transaction hash and link, token
 * and amount received, gas token and costs, timestamp, and included swap steps.
 */
package io.elnovan.android.api.data.lifi

/**
 * Every property defaults to null, so any of them may be absent.
 */
data class LifiReceivingInfo(
    val chainId: String? = null,
    val txHash: String? = null,
    val txLink: String? = null,
    val token: LifiToken? = null,
    val amount: String? = null,
    val gasToken: LifiToken? = null,
    val gasAmount: String? = null,
    val gasAmountUSD: String? = null,
    val gasPrice: String? = null,
    val gasUsed: String? = null,
    val timestamp: Int? = null,
    val value: String? = null,
    val includedSteps: List<LifiIncludedSwapStep>? = null,
)
