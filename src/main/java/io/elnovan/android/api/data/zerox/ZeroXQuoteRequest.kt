/*
 * Carries the fields of a swap quote request: four required strings plus optional fee, surplus,
 * gas, slippage and source settings, each null by default. The companion factory takes the same
 * arguments but accepts sellEntireBalance as a Boolean and stores it as text.
 */
package io.elnovan.android.api.data.zerox

data class ZeroXQuoteRequest(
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
    companion object {
        /**
         * Use this instead of the constructor when sellEntireBalance is a Boolean; every other
         * argument passes through unchanged in constructor order.
         */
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
        ): ZeroXQuoteRequest {
            // A null sellEntireBalance stays null, true becomes "true" and false becomes "false",
            // so this path never stores any other text in that field.
            return ZeroXQuoteRequest(
                chainId,
                buyToken,
                sellToken,
                sellAmount,
                txOrigin,
                swapFeeRecipient,
                swapFeeBps,
                swapFeeToken,
                tradeSurplusRecipient,
                gasPrice,
                slippageBps,
                excludedSources,
                sellEntireBalance?.let { if (it) "true" else "false" }
            )
        }
    }

}
