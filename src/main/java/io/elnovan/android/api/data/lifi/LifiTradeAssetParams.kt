/*
 * Carries a LiFi trade request: chains, tokens and amount as strings, plus optional addresses,
 * route index and progress callback.
 */
package io.elnovan.android.api.data.lifi

data class LifiTradeAssetParams(
    val fromChain: String,
    val toChain: String,
    val fromToken: String,
    val toToken: String,
    val amount: String,
    val fromAddress: String? = null,
    val toAddress: String? = null,
    val routeIndex: Int? = null,
    val onProgress: ((status: LifiTradeAssetProgressStatus, data: LifiTradeAssetProgressData) -> Unit)? = null
)
