/*
 * Describes moving an amount of one token on one chain to a token on another, with chain ids and
 * amounts kept as strings.
 */
package io.elnovan.android.api.data.lifi

data class LifiAction(
    val fromChainId: String,
    val fromAmount: String,
    val fromToken: LifiToken,
    val toChainId: String,
    val toToken: LifiToken,

    val slippage: Double? = null,
    val fromAddress: String? = null,
    val toAddress: String? = null,
    val destinationGasConsumption: String? = null
)
