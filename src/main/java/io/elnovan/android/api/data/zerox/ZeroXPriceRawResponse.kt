/*
 * Carries one raw price quote in which every amount stays a String, and each field except the two
 * amounts defaults to null when absent.
 */
package io.elnovan.android.api.data.zerox

/**
 * buyAmount and sellAmount have no defaults, so every construction must supply both.
 */
data class ZeroXPriceRawResponse  (
    val blockNumber: String? = null,
    val buyAmount: String,
    val buyToken: String? = null,
    val fees: ZeroXFees? = null,
    val gas: String? = null,
    val gasPrice: String? = null,
    val issues: ZeroXIssues? = null,
    val liquidityAvailable: Boolean? = null,
    val minBuyAmount: String? = null,
    val route: ZeroXRoute? = null,
    val sellAmount: String,
    val sellToken: String? = null,
    val tokenMetadata: ZeroXTokenMetadata? = null,
    val totalNetworkFee: String? = null
)
