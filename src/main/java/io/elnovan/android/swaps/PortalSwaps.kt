/*
 * A deprecated wrapper that forwards quote and source requests to portal.api, adding the API key
 * it was built with. Both methods are suspend functions that return portal.api's Result as it
 * comes. The class keeps no state beyond its two constructor values, so calls may come in any
 * order.
 */
package io.elnovan.android.swaps

import io.elnovan.android.Portal
import io.elnovan.android.swaps.data.Quote
import io.elnovan.android.swaps.data.QuoteArgs

@Deprecated(
    message = "PortalSwaps has been replaced by 0x trading. Please use 'portal.trading.zeroX' instead.",
    replaceWith = ReplaceWith("portal.trading.zeroX")
)
class PortalSwaps(
    private val apiKey: String,
    private val portal: Portal
) {
    @Deprecated(
        message = "This method has been replaced by 0x trading. Please use 'portal.trading.zeroX.getQuote()' instead.",
        replaceWith = ReplaceWith("portal.trading.zeroX.getQuote(request, zeroXApiKey)")
    )
    /**
     * The stored key is passed between chainId and args, so callers never provide it per request.
     */
    suspend fun getQuote(chainId: String, args: QuoteArgs): Result<Quote> {
        return portal.api.getQuote(chainId, this.apiKey, args)
    }

    @Deprecated(
        message = "This method has been replaced by 0x trading. Please use 'portal.trading.zeroX.getSources()' instead.",
        replaceWith = ReplaceWith("portal.trading.zeroX.getSources(chainId, zeroXApiKey)")
    )
    /**
     * The sources map comes straight from portal.api, with no filtering or changes.
     */
    suspend fun getSources(chainId: String): Result<Map<String, String>> {
        return portal.api.getSources(chainId, this.apiKey)
    }
}
