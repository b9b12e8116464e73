/*
 * Wraps Portal Hub's Noah integration endpoints as suspend functions that each return a Result.
 * Every method joins the host with the shared base path and an endpoint suffix. Writes serialize
 * the request object to JSON through one shared Gson instance and POST it, while reads build a
 * URL-encoded query string and GET it. In both cases PortalRequests sends the call with the API
 * key, and the response text is parsed into a typed response class. Any exception from building
 * the URL, sending the request or parsing the reply is returned as Result.failure instead of
 * thrown. The methods keep no per-call state, so they can be called in any order.
 */
package io.elnovan.android.api

import com.google.gson.Gson
import io.elnovan.android.api.data.noah.NoahGetPaymentMethodsRequest
import io.elnovan.android.api.data.noah.NoahGetPaymentMethodsResponse
import io.elnovan.android.api.data.noah.NoahGetPayoutChannelFormResponse
import io.elnovan.android.api.data.noah.NoahGetPayoutChannelsRequest
import io.elnovan.android.api.data.noah.NoahGetPayoutChannelsResponse
import io.elnovan.android.api.data.noah.NoahGetPayoutCountriesResponse
import io.elnovan.android.api.data.noah.NoahGetPayoutQuoteRequest
import io.elnovan.android.api.data.noah.NoahGetPayoutQuoteResponse
import io.elnovan.android.api.data.noah.NoahInitiateKycRequest
import io.elnovan.android.api.data.noah.NoahInitiateKycResponse
import io.elnovan.android.api.data.noah.NoahInitiatePayinRequest
import io.elnovan.android.api.data.noah.NoahInitiatePayinResponse
import io.elnovan.android.api.data.noah.NoahInitiatePayoutRequest
import io.elnovan.android.api.data.noah.NoahInitiatePayoutResponse
import io.elnovan.android.api.data.noah.NoahPaymentMethodCapability
import io.elnovan.android.api.data.noah.NoahSimulatePayinRequest
import io.elnovan.android.api.data.noah.NoahSimulatePayinResponse
import io.elnovan.android.utils.PortalRequests
import java.net.URL
import java.net.URLEncoder

/**
 * Noah Integration API client
 *
 * Provides methods for interacting with Portal Hub's Noah integration endpoints.
 *
 * Base Path: /api/v3/clients/me/integrations/noah
 *
 * @property host The base URL of the Portal Hub API
 * @property apiKey The API key for authentication
 * @property requests The PortalRequests utility for making HTTP requests
 */
class NoahApi(
    private val host: String,
    private val apiKey: String,
    private val requests: PortalRequests,
) {

    /**
     * A single Gson instance with default settings serializes every request body and parses every
     * response. JSON keys therefore follow the Kotlin property names unless the data classes
     * declare otherwise.
     */
    private val gson = Gson()

    private companion object {
        // Every URL is built by plain concatenation as host + BASE_PATH + suffix with no separator
        // added. A host that ends in a slash therefore yields a doubled slash before "api".
        const val BASE_PATH = "/api/v3/clients/me/integrations/noah"
    }

    /**
     * Initiates the Know Your Customer (KYC) process for a user.
     *
     * POST /api/v3/clients/me/integrations/noah/customers/kyc
     *
     * @param request The KYC initiation request
     * @return NoahInitiateKycResponse on success, or the error on failure
     */
    suspend fun initiateKyc(request: NoahInitiateKycRequest): Result<NoahInitiateKycResponse> {
        // The catch takes any Throwable. That covers MalformedURLException from a bad host, I/O
        // errors raised by PortalRequests and Gson parse errors, and each becomes Result.failure.
        return try {
            val url = URL("$host${BASE_PATH}/customers/kyc")
            val body = gson.toJson(request)
            // The raw response string from PortalRequests goes straight to Gson, so this method
            // adds no status or shape check of its own.
            val response = requests.post(url, apiKey, body)
            Result.success(gson.fromJson(response, NoahInitiateKycResponse::class.java))
        } catch (error: Throwable) {
            Result.failure(error)
        }
    }

    /**
     * Initiates a payin.
     *
     * POST /api/v3/clients/me/integrations/noah/payins
     *
     * @param request The payin initiation request
     * @return NoahInitiatePayinResponse on success, or the error on failure
     */
    suspend fun initiatePayin(request: NoahInitiatePayinRequest): Result<NoahInitiatePayinResponse> {
        return try {
            // This has the same shape as initiateKyc: serialize, POST, then parse. Only the path
            // suffix and the response class differ.
            val url = URL("$host${BASE_PATH}/payins")
            val body = gson.toJson(request)
            val response = requests.post(url, apiKey, body)
            Result.success(gson.fromJson(response, NoahInitiatePayinResponse::class.java))
        } catch (error: Throwable) {
            Result.failure(error)
        }
    }

    /**
     * Simulates a payin.
     *
     * POST /api/v3/clients/me/integrations/noah/payins/simulate
     *
     * @param request The simulate payin request
     * @return NoahSimulatePayinResponse on success, or the error on failure
     */
    suspend fun simulatePayin(request: NoahSimulatePayinRequest): Result<NoahSimulatePayinResponse> {
        return try {
            // This differs from initiatePayin only in the "/simulate" path suffix and in the
            // request and response types.
            val url = URL("$host${BASE_PATH}/payins/simulate")
            val body = gson.toJson(request)
            val response = requests.post(url, apiKey, body)
            Result.success(gson.fromJson(response, NoahSimulatePayinResponse::class.java))
        } catch (error: Throwable) {
            Result.failure(error)
        }
    }

    /**
     * Retrieves the list of payment methods.
     *
     * GET /api/v3/clients/me/integrations/noah/payouts/payment-methods
     *
     * @param request Optional query parameters for filtering and pagination
     * @return NoahGetPaymentMethodsResponse on success, or the error on failure
     */
    suspend fun getPaymentMethods(request: NoahGetPaymentMethodsRequest = NoahGetPaymentMethodsRequest()): Result<NoahGetPaymentMethodsResponse> {
        return try {
            // Build query parameters
            val queryParams = mutableListOf<String>()

            // A null field adds no parameter at all, so the server never sees an empty key.
            // pageSize is appended as its string form without encoding.
            request.pageSize?.let { queryParams.add("pageSize=$it") }
            // The page token is percent-encoded because a token holding "&" or "=" would otherwise
            // break into extra query parameters.
            request.pageToken?.let { queryParams.add("pageToken=${URLEncoder.encode(it, "UTF-8")}") }
            // The capability is sent by its value property, not by its Kotlin name, and that value
            // is encoded like the other strings.
            request.capability?.let {
                queryParams.add("capability=${URLEncoder.encode(it.value, "UTF-8")}")
            }

            // With pageSize 20 and no token or capability, this gives "?pageSize=20". With every
            // field null it gives "", so the URL ends at payment-methods with no bare "?".
            val queryString = if (queryParams.isEmpty()) "" else "?${queryParams.joinToString("&")}"

            val url = URL("$host${BASE_PATH}/payouts/payment-methods$queryString")
            val response = requests.get(url, apiKey)
            Result.success(gson.fromJson(response, NoahGetPaymentMethodsResponse::class.java))
        } catch (error: Throwable) {
            Result.failure(error)
        }
    }

    /**
     * Retrieves the list of supported payout countries.
     *
     * GET /api/v3/clients/me/integrations/noah/payouts/countries
     *
     * @return NoahGetPayoutCountriesResponse on success, or the error on failure
     */
    suspend fun getPayoutCountries(): Result<NoahGetPayoutCountriesResponse> {
        return try {
            val url = URL("$host${BASE_PATH}/payouts/countries")
            // This plain GET has no body and no query parameters; the API key is the only input
            // besides the URL.
            val response = requests.get(url, apiKey)
            Result.success(gson.fromJson(response, NoahGetPayoutCountriesResponse::class.java))
        } catch (error: Throwable) {
            Result.failure(error)
        }
    }

    /**
     * Retrieves available payout channels.
     *
     * GET /api/v3/clients/me/integrations/noah/payouts/channels
     *
     * @param request Query parameters for filtering channels
     * @return NoahGetPayoutChannelsResponse on success, or the error on failure
     */
    suspend fun getPayoutChannels(request: NoahGetPayoutChannelsRequest): Result<NoahGetPayoutChannelsResponse> {
        return try {
            val queryParams = mutableListOf<String>()
            // cryptoCurrency is required and always added first. The query list is therefore never
            // empty, which lets the query string below add "?" without an empty check.
            queryParams.add("cryptoCurrency=${URLEncoder.encode(request.cryptoCurrency, "UTF-8")}")

            request.country?.let { queryParams.add("country=${URLEncoder.encode(it, "UTF-8")}") }
            request.fiatCurrency?.let { queryParams.add("fiatCurrency=${URLEncoder.encode(it, "UTF-8")}") }
            // fiatAmount is encoded as a string, so a value such as "10.50" keeps its text form
            // exactly as the caller gave it.
            request.fiatAmount?.let { queryParams.add("fiatAmount=${URLEncoder.encode(it, "UTF-8")}") }
            request.paymentMethodId?.let { queryParams.add("paymentMethodId=${URLEncoder.encode(it, "UTF-8")}") }
            request.pageSize?.let { queryParams.add("pageSize=$it") }
            request.pageToken?.let { queryParams.add("pageToken=${URLEncoder.encode(it, "UTF-8")}") }

            // For cryptoCurrency "USDC" and country "NG" with the rest null, this gives
            // "?cryptoCurrency=USDC&country=NG", with parameters in the order they were added.
            val queryString = "?${queryParams.joinToString("&")}"

            val url = URL("$host${BASE_PATH}/payouts/channels$queryString")
            val response = requests.get(url, apiKey)
            Result.success(gson.fromJson(response, NoahGetPayoutChannelsResponse::class.java))
        } catch (error: Throwable) {
            Result.failure(error)
        }
    }

    /**
     * Retrieves the form schema for a specific payout channel.
     *
     * GET /api/v3/clients/me/integrations/noah/payouts/channels/:channelId/form
     *
     * @param channelId The unique payout channel ID
     * @return NoahGetPayoutChannelFormResponse on success, or the error on failure
     */
    suspend fun getPayoutChannelForm(channelId: String): Result<NoahGetPayoutChannelFormResponse> {
        return try {
            // URLEncoder turns spaces into +, which is replaced with %20 for use in the path
            val encodedChannelId = URLEncoder.encode(channelId, "UTF-8").replace("+", "%20")
            // The encoded id sits between "channels/" and "/form". An empty id would produce
            // "channels//form".
            val url = URL("$host${BASE_PATH}/payouts/channels/$encodedChannelId/form")
            val response = requests.get(url, apiKey)
            Result.success(gson.fromJson(response, NoahGetPayoutChannelFormResponse::class.java))
        } catch (error: Throwable) {
            Result.failure(error)
        }
    }

    /**
     * Retrieves a payout quote from Noah.
     *
     * POST /api/v3/clients/me/integrations/noah/payouts/quote
     *
     * @param request The payout quote request
     * @return NoahGetPayoutQuoteResponse on success, or the error on failure
     */
    suspend fun getPayoutQuote(request: NoahGetPayoutQuoteRequest): Result<NoahGetPayoutQuoteResponse> {
        return try {
            // Unlike the other payout reads, the quote is requested by POST with a JSON body, so
            // its inputs travel in the request object and not in the query string.
            val url = URL("$host${BASE_PATH}/payouts/quote")
            val body = gson.toJson(request)
            val response = requests.post(url, apiKey, body)
            Result.success(gson.fromJson(response, NoahGetPayoutQuoteResponse::class.java))
        } catch (error: Throwable) {
            Result.failure(error)
        }
    }

    /**
     * Initiates a payout.
     *
     * POST /api/v3/clients/me/integrations/noah/payouts
     *
     * @param request The payout initiation request
     * @return NoahInitiatePayoutResponse on success, or the error on failure
     */
    suspend fun initiatePayout(request: NoahInitiatePayoutRequest): Result<NoahInitiatePayoutResponse> {
        return try {
            // This posts to the bare "/payouts" path, while quote, channels and countries use
            // sub-paths under it.
            val url = URL("$host${BASE_PATH}/payouts")
            val body = gson.toJson(request)
            // This POST uses the same api key and JSON flow as the others, and any failure comes
            // back as Result.failure with the original exception.
            val response = requests.post(url, apiKey, body)
            Result.success(gson.fromJson(response, NoahInitiatePayoutResponse::class.java))
        } catch (error: Throwable) {
            Result.failure(error)
        }
    }

}
