/*
 * Holds the parameters of a quote request as an immutable value. Six required strings name the
 * source and destination chains and tokens, the sending address and the amount, and every other
 * setting is optional.
 */
package io.elnovan.android.api.data.lifi

/**
 * Each optional field defaults to null, so a caller sets only the settings it needs.
 */
data class LifiQuoteRequest(
    val fromChain: String,
    val toChain: String,
    val fromToken: String,
    val toToken: String,
    val fromAddress: String,
    val fromAmount: String,
    val toAddress: String? = null,
    val order: LifiQuoteOrder? = null,
    val slippage: Double? = null,
    val integrator: String? = null,
    val fee: Double? = null,
    val referrer: String? = null,
    val allowBridges: List<String>? = null,
    val allowExchanges: List<String>? = null,
    val denyBridges: List<String>? = null,
    val denyExchanges: List<String>? = null,
    val preferBridges: List<String>? = null,
    val preferExchanges: List<String>? = null,
    val allowDestinationCall: Boolean? = null,
    val fromAmountForGas: String? = null,
    val maxPriceImpact: Double? = null,
    val swapStepTimingStrategies: List<String>? = null,
    val routeTimingStrategies: List<String>? = null,
    val skipSimulation: Boolean? = null
)
