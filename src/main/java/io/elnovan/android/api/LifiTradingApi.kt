/*
 * Wraps four LiFi integration endpoints of the Portal API in suspend functions that return a
 * Result instead of throwing. Three of them serialise the request object to JSON and POST it with
 * the API key through PortalRequests, while getStatus builds a URL-encoded query string via
 * addQueryParam and issues a GET. Every reply is parsed by Gson into the matching response type.
 * Any exception along the way, including a failed parse, becomes Result.failure. The class keeps
 * no state between calls beyond its constructor values and one Gson instance.
 */
package io.elnovan.android.api

import com.google.gson.Gson
import io.elnovan.android.api.data.lifi.LifiQuoteRequest
import io.elnovan.android.api.data.lifi.LifiQuoteResponse
import io.elnovan.android.api.data.lifi.LifiRoutesRequest
import io.elnovan.android.api.data.lifi.LifiRoutesResponse
import io.elnovan.android.api.data.lifi.LifiStatusRequest
import io.elnovan.android.api.data.lifi.LifiStatusResponse
import io.elnovan.android.api.data.lifi.LifiStep
import io.elnovan.android.api.data.lifi.LifiStepTransactionResponse
import io.elnovan.android.utils.PortalRequests
import java.net.URL
import java.net.URLEncoder

/**
 * API client for LiFi trading operations.
 */
class LifiTradingApi(
    private val host: String,
    private val apiKey: String,
    private val requests: PortalRequests
) {
    /**
     * One Gson instance, used by every call both to encode request bodies and to decode replies.
     */
    private val gson: Gson = Gson()

    /**
     * Retrieves available trading routes for cross-chain transfers.
     * 
     * Endpoint: POST /api/v3/clients/me/integrations/lifi/routes
     * 
     * @param request The routes request data
     * @return Result of LifiRoutesResponse, or failure with the thrown exception
     */
    suspend fun getRoutes(request: LifiRoutesRequest): Result<LifiRoutesResponse> {
        // Everything inside this try, from building the URL to parsing JSON, ends up in the
        // Result, so callers must inspect the Result rather than catch exceptions.
        return try {
            val url = URL("${host}/api/v3/clients/me/integrations/lifi/routes")
            
            val jsonBody = gson.toJson(request)
            val response = requests.post(url, apiKey, jsonBody)
            
            // The body is parsed directly into LifiRoutesResponse, with no separate check for an
            // error payload first.
            Result.success(gson.fromJson(response, LifiRoutesResponse::class.java))
        } catch (exception: Throwable) {
            Result.failure(exception)
        }
    }

    /**
     * Gets a cross-chain token transfer quote from LiFi.
     * 
     * Endpoint: POST /api/v3/clients/me/integrations/lifi/quote
     * 
     * @param request The quote request data
     * @return Result of LifiQuoteResponse, or failure with the thrown exception
     */
    suspend fun getQuote(request: LifiQuoteRequest): Result<LifiQuoteResponse> {
        return try {
            val url = URL("${host}/api/v3/clients/me/integrations/lifi/quote")
            
            val jsonBody = gson.toJson(request)
            // This follows the same flow as getRoutes: a JSON body, a POST with the API key,
            // then a Gson parse into LifiQuoteResponse.
            val response = requests.post(url, apiKey, jsonBody)
            
            Result.success(gson.fromJson(response, LifiQuoteResponse::class.java))
        } catch (exception: Throwable) {
            Result.failure(exception)
        }
    }

    /**
     * Checks the status of a cross-chain transfer.
     * 
     * Endpoint: GET /api/v3/clients/me/integrations/lifi/status
     * 
     * Only the request fields that are set are sent as URL-encoded query parameters.
     * 
     * @param request The status request data
     * @return Result of LifiStatusResponse, or failure with the thrown exception
     */
    suspend fun getStatus(request: LifiStatusRequest): Result<LifiStatusResponse> {
        return try {
            // Collects "key=value" pairs in a fixed order: fromChain, txHash, bridge, toChain.
            // Fields that are not set are skipped rather than sent empty.
            val queryParams = mutableListOf<String>()
            
            addQueryParam("fromChain", request.fromChain, queryParams)
            addQueryParam("txHash", request.txHash, queryParams)
            // The bridge is sent by its name property, so a null bridge is left out like the other
            // unset fields.
            addQueryParam("bridge", request.bridge?.name, queryParams)
            addQueryParam("toChain", request.toChain, queryParams)
            
            // With fromChain = "1" and txHash = "0xab" set and the rest null, this gives
            // "?fromChain=1&txHash=0xab". With nothing set, the URL gets no "?" at all.
            val queryString = if (queryParams.isNotEmpty()) "?${queryParams.joinToString("&")}" else ""
            
            val url = URL("${host}/api/v3/clients/me/integrations/lifi/status$queryString")
            
            // The status call is a GET that carries only the query string and no body.
            val response = requests.get(url, apiKey)
            Result.success(gson.fromJson(response, LifiStatusResponse::class.java))
        } catch (exception: Throwable) {
            Result.failure(exception)
        }
    }

    /**
     * Gets transaction details for a route step.
     * 
     * Endpoint: POST /api/v3/clients/me/integrations/lifi/route-step-details
     * 
     * @param request The route step request data
     * @return Result of LifiStepTransactionResponse, or failure with the thrown exception
     */
    suspend fun getRouteStep(request: LifiStep): Result<LifiStepTransactionResponse> {
        return try {
            val url = URL("${host}/api/v3/clients/me/integrations/lifi/route-step-details")
            
            val jsonBody = gson.toJson(request)
            // The whole LifiStep is serialised as the POST body.
            val response = requests.post(url, apiKey, jsonBody)
            
            Result.success(gson.fromJson(response, LifiStepTransactionResponse::class.java))
        } catch (exception: Throwable) {
            Result.failure(exception)
        }
    }

    /**
     * Adds a query parameter to the list if it has a value, URL-encoding the value
     */
    private fun addQueryParam(key: String, value: String?, queryParams: MutableList<String>) {
        // Only null is dropped, so an empty string is still added as "key=".
        if (value != null) {
            // URLEncoder applies form encoding, so "a b/c" is sent as "a+b%2Fc".
            val encodedValue = URLEncoder.encode(value, "UTF-8")
            queryParams.add("$key=$encodedValue")
        }
    }
}
