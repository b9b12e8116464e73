/*
 * Calls Portal's backend for 0x swap data: the liquidity sources on a chain, a quote and a price.
 * Each method builds its endpoint URL from host, serializes the input to JSON, posts it with
 * apiKey through requests, and parses the reply with Gson into the matching response type. Any
 * failure is logged and rethrown inside runCatching, so callers get a Result.failure holding the
 * original exception rather than a thrown error. The three calls share only the Gson instance and
 * have no required order.
 */
package io.elnovan.android.api

import com.google.gson.Gson
import com.google.gson.JsonObject
import io.elnovan.android.api.data.zerox.ZeroXPriceRequest
import io.elnovan.android.api.data.zerox.ZeroXPriceResponse
import io.elnovan.android.api.data.zerox.ZeroXQuoteRequest
import io.elnovan.android.api.data.zerox.ZeroXQuoteResponse
import io.elnovan.android.api.data.zerox.ZeroXSourcesResponse
import io.elnovan.android.utils.PortalLogger
import io.elnovan.android.utils.PortalRequests
import java.net.MalformedURLException
import java.net.URL

/**
 * Internal API client for 0x Trading endpoints via Portal's backend.
 */
class ZeroXTradingApi(
    private val host: String,
    private val apiKey: String,
    private val requests: PortalRequests,
) {
    /**
     * Gson instances are thread-safe, so one is reused for every request and response.
     */
    private val gson = Gson()

    suspend fun getSources(chainId: String, zeroXApiKey: String? = null): Result<ZeroXSourcesResponse> = runCatching {
        val urlString = "$host/api/v3/clients/me/integrations/0x/swap/sources"
        // URL only checks that the string has a known protocol, so a host such as "example" with
        // no scheme fails here and is logged separately from network errors.
        val url = try {
            URL(urlString)
        } catch (e: MalformedURLException) {
            PortalLogger.error(
                "[ZeroXTradingApi] PortalZeroXTradingApi.getSources() - Unable to build request URL."
            )
            throw e
        }

        try {
            // The body is a mutable map so the optional key can be added after creation; a null
            // zeroXApiKey leaves the field out entirely instead of sending it as null.
            val body = mutableMapOf("chainId" to chainId)
            if (zeroXApiKey != null) {
                body["zeroXApiKey"] = zeroXApiKey
            }
            val requestBody = gson.toJson(body)
            // The response is expected to be a JSON string that maps directly onto
            // ZeroXSourcesResponse.
            val response = requests.post(url, apiKey, requestBody)
            gson.fromJson(response, ZeroXSourcesResponse::class.java)
        } catch (e: Exception) {
            PortalLogger.error("[ZeroXTradingApi] PortalZeroXTradingApi.getSources() - Error", e)
            // Rethrowing lets runCatching turn the exception into the returned Result after it has
            // been logged.
            throw e
        }
    }

    suspend fun getQuote(request: ZeroXQuoteRequest, zeroXApiKey: String? = null): Result<ZeroXQuoteResponse> = runCatching {
        val urlString = "$host/api/v3/clients/me/integrations/0x/swap/quote"
        val url = try {
            URL(urlString)
        } catch (e: MalformedURLException) {
            PortalLogger.error(
                "[ZeroXTradingApi] PortalZeroXTradingApi.getQuote() - Unable to build request URL."
            )
            throw e
        }

        try {
            // Converting the request to a JsonObject tree keeps all of its serialized fields and
            // lets an extra property be added without a separate body type.
            val jsonObject: JsonObject = gson.toJsonTree(request).asJsonObject
            if (zeroXApiKey != null) {
                jsonObject.addProperty("zeroXApiKey", zeroXApiKey)
            }
            val requestBody = gson.toJson(jsonObject)
            val response = requests.post(url, apiKey, requestBody)
            gson.fromJson(response, ZeroXQuoteResponse::class.java)
        } catch (e: Exception) {
            PortalLogger.error("[ZeroXTradingApi] PortalZeroXTradingApi.getQuote() - Error", e)
            throw e
        }
    }

    /**
     * Follows the same flow as getQuote; only the endpoint path and the request and response types
     * differ.
     */
    suspend fun getPrice(request: ZeroXPriceRequest, zeroXApiKey: String? = null): Result<ZeroXPriceResponse> = runCatching {
        val urlString = "$host/api/v3/clients/me/integrations/0x/swap/price"
        val url = try {
            URL(urlString)
        } catch (e: MalformedURLException) {
            PortalLogger.error(
                "[ZeroXTradingApi] PortalZeroXTradingApi.getPrice() - Unable to build request URL."
            )
            throw e
        }

        try {
            val jsonObject: JsonObject = gson.toJsonTree(request).asJsonObject
            if (zeroXApiKey != null) {
                jsonObject.addProperty("zeroXApiKey", zeroXApiKey)
            }
            val requestBody = gson.toJson(jsonObject)
            val response = requests.post(url, apiKey, requestBody)
            gson.fromJson(response, ZeroXPriceResponse::class.java)
        } catch (e: Exception) {
            PortalLogger.error("[ZeroXTradingApi] PortalZeroXTradingApi.getPrice() - Error", e)
            throw e
        }
    }
}
