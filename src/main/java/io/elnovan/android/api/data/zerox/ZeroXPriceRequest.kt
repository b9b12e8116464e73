/*
 * Holds the inputs of a price request for swapping one token for another on a given chain, with
 * optional fee, surplus, gas, slippage and source settings. Every optional field defaults to null,
 * and the companion factory takes sellEntireBalance as a Boolean and stores it as a string.
 */
package io.elnovan.android.api.data.zerox

/**
 * Chain, token amounts and gas price are strings, so callers pass them already formatted; only the
 * two Bps fields are Int.
 */
data class ZeroXPriceRequest(
    val chainId: String,
    val buyToken: String,
    val sellToken: String,
    val sellAmount: String,
    val txOrigin: String? = null,
    val swapFeeRecipient: String? = null,
    val swapFeeBps: Int? = null,
    val swapFeeToken: String? = null,
    val tradeSurplusRecipient: String? = null,
    val gasPrice: String? = null,
    val slippageBps: Int? = null,
    val excludedSources: String? = null,
    val sellEntireBalance: String? = null,
) {
    /**
     * A null sellEntireBalance stays null instead of becoming "false", so that field stays unset;
     * every other argument passes through unchanged.
     */
    companion object {
        // Builds a request, passing sellEntireBalance on as "true" / "false".
        fun create(
            chainId: String,
            buyToken: String,
            sellToken: String,
            sellAmount: String,
            txOrigin: String? = null,
            swapFeeRecipient: String? = null,
            swapFeeBps: Int? = null,
            swapFeeToken: String? = null,
            tradeSurplusRecipient: String? = null,
            gasPrice: String? = null,
            slippageBps: Int? = null,
            excludedSources: String? = null,
            sellEntireBalance: Boolean? = null,
        ): ZeroXPriceRequest = ZeroXPriceRequest(
            chainId = chainId,
            buyToken = buyToken,
            sellToken = sellToken,
            sellAmount = sellAmount,
            txOrigin = txOrigin,
            swapFeeRecipient = swapFeeRecipient,
            swapFeeBps = swapFeeBps,
            swapFeeToken = swapFeeToken,
            tradeSurplusRecipient = tradeSurplusRecipient,
            gasPrice = gasPrice,
            slippageBps = slippageBps,
            excludedSources = excludedSources,
            sellEntireBalance = sellEntireBalance?.let { if (it) "true" else "false" },
        )
    }
}
