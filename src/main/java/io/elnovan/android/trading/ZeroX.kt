/*
 * Forwards 0x source, quote and price lookups to the wrapped ZeroXTradingApi, returning its Result
 * unchanged.
 */
package io.elnovan.android.trading

import io.elnovan.android.api.ZeroXTradingApi
import io.elnovan.android.api.data.zerox.ZeroXPriceRequest
import io.elnovan.android.api.data.zerox.ZeroXPriceResponse
import io.elnovan.android.api.data.zerox.ZeroXQuoteRequest
import io.elnovan.android.api.data.zerox.ZeroXQuoteResponse
import io.elnovan.android.api.data.zerox.ZeroXSourcesResponse

/**
 * Open, with open methods, so a subclass can override any lookup.
 */
open class ZeroX(internal val api: ZeroXTradingApi) {

    /**
     * A null zeroXApiKey is passed on as null; the api decides how to handle it.
     */
    open suspend fun getSources(
        chainId: String,
        zeroXApiKey: String? = null
    ): Result<ZeroXSourcesResponse> = api.getSources(chainId, zeroXApiKey)

    open suspend fun getQuote(
        request: ZeroXQuoteRequest,
        zeroXApiKey: String? = null
    ): Result<ZeroXQuoteResponse> = api.getQuote(request, zeroXApiKey)

    /**
     * Same pass-through as getQuote, with no validation of the request here.
     */
    open suspend fun getPrice(
        request: ZeroXPriceRequest,
        zeroXApiKey: String? = null
    ): Result<ZeroXPriceResponse> = api.getPrice(request, zeroXApiKey)
}
