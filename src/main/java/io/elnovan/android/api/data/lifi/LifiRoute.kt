/*
 * Describes one route from a source token and chain to a destination token and chain, with
 * amounts, USD values and its list of steps.
 */
package io.elnovan.android.api.data.lifi

/**
 * Route identity, amounts, tokens and steps are required; gas cost, addresses, chain-switch flag
 * and tags default to null; amounts are held as strings.
 */
data class LifiRoute(
    val id: String,
    val fromChainId: String,
    val fromAmountUSD: String,
    val fromAmount: String,
    val fromToken: LifiToken,
    val toChainId: String,
    val toAmountUSD: String,
    val toAmount: String,
    val toAmountMin: String,
    val toToken: LifiToken,
    val steps: List<LifiStep>,
    val gasCostUSD: String? = null,
    val fromAddress: String? = null,
    val toAddress: String? = null,
    val containsSwitchChain: Boolean? = null,
    val tags: List<String>? = null
)
