/*
 * Forwards yield operations to the host's yield-xyz integration endpoints and turns the replies
 * into typed response objects. Each method builds a URL from the host plus a fixed path, adding
 * either a query string or a JSON body made by the shared Gson. It sends the request through
 * PortalRequests with the apiKey and parses the returned string with that same Gson. All work runs
 * inside runCatching, so URL, network, API and parsing errors come back as a failed Result instead
 * of being thrown. The Gson instance is the only shared state, and it is built once at
 * construction.
 */
package io.elnovan.android.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.elnovan.android.api.data.yieldxyz.YieldXyzEnterRequest
import io.elnovan.android.api.data.yieldxyz.YieldXyzEnterYieldResponse
import io.elnovan.android.api.data.yieldxyz.YieldXyzExitRequest
import io.elnovan.android.api.data.yieldxyz.YieldXyzExitResponse
import io.elnovan.android.api.data.yieldxyz.YieldXyzGetBalancesRequest
import io.elnovan.android.api.data.yieldxyz.YieldXyzGetBalancesResponse
import io.elnovan.android.api.data.yieldxyz.YieldXyzGetDefaultsResponse
import io.elnovan.android.api.data.yieldxyz.YieldXyzGetHistoricalActionsRequest
import io.elnovan.android.api.data.yieldxyz.YieldXyzGetHistoricalActionsResponse
import io.elnovan.android.api.data.yieldxyz.YieldXyzGetTransactionResponse
import io.elnovan.android.api.data.yieldxyz.YieldXyzGetValidatorsResponse
import io.elnovan.android.api.data.yieldxyz.YieldXyzGetYieldsRequest
import io.elnovan.android.api.data.yieldxyz.YieldXyzGetYieldsResponse
import io.elnovan.android.api.data.yieldxyz.YieldXyzManageYieldRequest
import io.elnovan.android.api.data.yieldxyz.YieldXyzManageYieldResponse
import io.elnovan.android.api.data.yieldxyz.YieldXyzTrackTransactionRequest
import io.elnovan.android.api.data.yieldxyz.YieldXyzUnknownEnumAdapterFactory
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.utils.PortalRequests
import java.net.URL
import java.net.URLEncoder

/**
 * Yield.xyz API proxy methods for the Portal Android SDK.
 */
class YieldXyzApi(
    private val host: String,
    private val apiKey: String,
    private val requests: PortalRequests
) {
    /**
     * Gson instance with custom TypeAdapterFactory for enums that have
     * unknown value handling.
     */
    private val gson: Gson

    /**
     * Registering the factory before create() makes every toJson and fromJson call in this class
     * use the unknown-enum handling, for request bodies as well as responses. A built Gson is
     * thread-safe, so one instance can serve concurrent suspend calls.
     */
    init {
        gson = GsonBuilder()
            .registerTypeAdapterFactory(YieldXyzUnknownEnumAdapterFactory())
            .create()
    }

    suspend fun getYields(request: YieldXyzGetYieldsRequest): Result<YieldXyzGetYieldsResponse> {
        return runCatching {
            // Only non-null fields become parameters, always in this fixed order. If every field
            // is null, no query string is added at all.
            val queryParams = mutableListOf<String>()
            request.offset?.let { queryParams.add("offset=$it") }
            request.limit?.let { queryParams.add("limit=$it") }
            request.network?.let { network ->
                // URL-encode the network value in case of special characters
                queryParams.add("network=${URLEncoder.encode(network, "UTF-8")}")
            }
            // yieldId, token, inputToken and provider are inserted without encoding, unlike
            // network and search. Their values therefore reach the URL exactly as given.
            request.yieldId?.let { queryParams.add("yieldId=$it") }
            // Enums are sent by their Kotlin constant name through .name. This bypasses any
            // serialized-name mapping Gson would apply if the same enum were in a JSON body.
            request.type?.let { queryParams.add("type=${it.name}") }
            request.hasCooldownPeriod?.let { queryParams.add("hasCooldownPeriod=$it") }
            request.hasWarmupPeriod?.let { queryParams.add("hasWarmupPeriod=$it") }
            request.token?.let { queryParams.add("token=$it") }
            request.inputToken?.let { queryParams.add("inputToken=$it") }
            request.provider?.let { queryParams.add("provider=$it") }
            request.search?.let { queryParams.add("search=${URLEncoder.encode(it, "UTF-8")}") }
            request.sort?.let { queryParams.add("sort=${it.name}") }

            // For example, offset=0, limit=10 and network "a b" give
            // "?offset=0&limit=10&network=a+b", because URLEncoder form-encodes a space as '+'.
            val queryString = if (queryParams.isNotEmpty()) "?${queryParams.joinToString("&")}" else ""
            // A host without a valid protocol makes the URL constructor throw
            // MalformedURLException. runCatching turns that into a failed Result.
            val url = URL("$host/api/v3/clients/me/integrations/yield-xyz/yields$queryString")
            val response = requests.get(url, apiKey)
            // Parsing uses the shared Gson, so response enums go through the registered
            // unknown-value factory.
            gson.fromJson(response, YieldXyzGetYieldsResponse::class.java)
        }
    }

    suspend fun enterYield(
        request: YieldXyzEnterRequest
    ): Result<YieldXyzEnterYieldResponse> {
        return runCatching {
            val url = URL("$host/api/v3/clients/me/integrations/yield-xyz/actions/enter")
            val requestBody = gson.toJson(request)
            // The first catch lets an already-specific YieldApiBadRequest through unchanged. Only
            // other HttpBadRequest errors are wrapped, keeping the original exception as the cause
            // and its rawBody. Any other exception falls through to runCatching as it
            // is.
            val response = try {
                requests.post(url, apiKey, requestBody)
            } catch (e: PortalException.Api.YieldApiBadRequest) {
                throw e
            } catch (e: PortalException.Api.HttpBadRequest) {
                // Re-throw as YieldApiBadRequest with helpful message
                throw PortalException.Api.YieldApiBadRequest(
                    rawBody = e.rawBody,
                    message = "API returned 400 Bad Request: ${e.message}. " +
                        "This usually means required fields are missing (e.g., validatorAddress for staking yields). " +
                        "Try a different yield type like lending.",
                    cause = e
                )
            }
            // The body is parsed only when the POST returned without throwing.
            gson.fromJson(response, YieldXyzEnterYieldResponse::class.java)
        }
    }

    suspend fun submitTransactionHash(
        request: YieldXyzTrackTransactionRequest
    ): Result<Boolean> {
        return runCatching {
            // transactionId is placed into the path without encoding. The whole request object,
            // including transactionId, is also sent as the JSON body.
            val url = URL("$host/api/v3/clients/me/integrations/yield-xyz/transactions/${request.transactionId}/submit-hash")
            val requestBody = gson.toJson(request)
            try {
                requests.put(url, apiKey, requestBody)
            } catch (e: PortalException.Api.YieldApiBadRequest) {
                throw e
            } catch (e: PortalException.Api.HttpBadRequest) {
                // Re-throw as YieldApiBadRequest with helpful message
                throw PortalException.Api.YieldApiBadRequest(
                    rawBody = e.rawBody,
                    message = "API returned 400 Bad Request when submitting transaction hash: ${e.message}",
                    cause = e
                )
            }
            // The PUT response body is ignored. The Result holds true whenever the call returned,
            // so failure is reported only through an exception and never as false.
            true
        }
    }

    /**
     * Get yield balances for specific yields and addresses.
     */
    suspend fun getYieldBalances(
        request: YieldXyzGetBalancesRequest
    ): Result<YieldXyzGetBalancesResponse> {
        return runCatching {
            // Balances are fetched with a POST carrying a JSON body rather than with query
            // parameters, which is why this read call gets the same 400 translation as the write
            // calls.
            val url = URL("$host/api/v3/clients/me/integrations/yield-xyz/yields/balances")
            val requestBody = gson.toJson(request)
            val response = try {
                requests.post(url, apiKey, requestBody)
            } catch (e: PortalException.Api.YieldApiBadRequest) {
                throw e
            } catch (e: PortalException.Api.HttpBadRequest) {
                // Re-throw as YieldApiBadRequest with helpful message
                throw PortalException.Api.YieldApiBadRequest(
                    rawBody = e.rawBody,
                    message = "API returned 400 Bad Request when getting yield balances: ${e.message}",
                    cause = e
                )
            }
            gson.fromJson(response, YieldXyzGetBalancesResponse::class.java)
        }
    }

    /**
     * Get transaction details by ID.
     */
    suspend fun getYieldTransaction(
        transactionId: String
    ): Result<YieldXyzGetTransactionResponse> {
        return runCatching {
            // transactionId is interpolated raw, so a value containing '/' or '?' would change the
            // path or start a query.
            val url = URL("$host/api/v3/clients/me/integrations/yield-xyz/transactions/$transactionId")
            val response = requests.get(url, apiKey)
            gson.fromJson(response, YieldXyzGetTransactionResponse::class.java)
        }
    }

    /**
     * Get historical actions from yield.xyz API.
     */
    suspend fun getHistoricalYieldActions(
        request: YieldXyzGetHistoricalActionsRequest
    ): Result<YieldXyzGetHistoricalActionsResponse> {
        return runCatching {
            // This follows the same pattern as getYields. For example, address "0xabc" and limit 5
            // with everything else null give "?address=0xabc&limit=5". status, intent and type are
            // sent by constant name.
            val queryParams = mutableListOf<String>()
            request.address?.let { queryParams.add("address=$it") }
            request.offset?.let { queryParams.add("offset=$it") }
            request.limit?.let { queryParams.add("limit=$it") }
            request.status?.let { queryParams.add("status=${it.name}") }
            request.intent?.let { queryParams.add("intent=${it.name}") }
            request.type?.let { queryParams.add("type=${it.name}") }
            request.yieldId?.let { queryParams.add("yieldId=$it") }

            // With no filters set, the bare actions endpoint is requested.
            val queryString = if (queryParams.isNotEmpty()) "?${queryParams.joinToString("&")}" else ""
            val url = URL("$host/api/v3/clients/me/integrations/yield-xyz/actions$queryString")
            val response = requests.get(url, apiKey)
            gson.fromJson(response, YieldXyzGetHistoricalActionsResponse::class.java)
        }
    }

    /**
     * Manage a yield position.
     *
     * Calls `{host}/api/v3/clients/me/integrations/yield-xyz/actions/manage`
     */
    suspend fun manageYield(
        request: YieldXyzManageYieldRequest
    ): Result<YieldXyzManageYieldResponse> {
        return runCatching {
            val url = URL("$host/api/v3/clients/me/integrations/yield-xyz/actions/manage")
            val requestBody = gson.toJson(request)
            val response = try {
                // Same 400 translation as enterYield, with a message naming the manage operation.
                requests.post(url, apiKey, requestBody)
            } catch (e: PortalException.Api.YieldApiBadRequest) {
                throw e
            } catch (e: PortalException.Api.HttpBadRequest) {
                throw PortalException.Api.YieldApiBadRequest(
                    rawBody = e.rawBody,
                    message = "API returned 400 Bad Request when managing yield: ${e.message}",
                    cause = e
                )
            }
            gson.fromJson(response, YieldXyzManageYieldResponse::class.java)
        }
    }

    /**
     * Exit a yield position.
     *
     * Calls `{host}/api/v3/clients/me/integrations/yield-xyz/actions/exit`
     */
    suspend fun exitYield(
        request: YieldXyzExitRequest
    ): Result<YieldXyzExitResponse> {
        return runCatching {
            val url = URL("$host/api/v3/clients/me/integrations/yield-xyz/actions/exit")
            val requestBody = gson.toJson(request)
            val response = try {
                // Same 400 translation as enterYield, with a message naming the exit operation.
                requests.post(url, apiKey, requestBody)
            } catch (e: PortalException.Api.YieldApiBadRequest) {
                throw e
            } catch (e: PortalException.Api.HttpBadRequest) {
                throw PortalException.Api.YieldApiBadRequest(
                    rawBody = e.rawBody,
                    message = "API returned 400 Bad Request when exiting yield: ${e.message}",
                    cause = e
                )
            }
            gson.fromJson(response, YieldXyzExitResponse::class.java)
        }
    }

    /**
     * Get default yields.
     *
     * Calls `{host}/api/v3/clients/me/integrations/yield-xyz/yields/defaults`
     */
    suspend fun getYieldDefaults(
        includeOpportunities: Boolean? = null
    ): Result<YieldXyzGetDefaultsResponse> {
        return runCatching {
            val queryParams = mutableListOf<String>()
            // A null value leaves the parameter out so the server default applies. False is sent
            // explicitly as "includeOpportunities=false".
            includeOpportunities?.let { queryParams.add("includeOpportunities=$it") }

            val queryString = if (queryParams.isNotEmpty()) "?${queryParams.joinToString("&")}" else ""
            val url = URL("$host/api/v3/clients/me/integrations/yield-xyz/yields/defaults$queryString")
            val response = requests.get(url, apiKey)
            gson.fromJson(response, YieldXyzGetDefaultsResponse::class.java)
        }
    }

    /**
     * Get list of validators for a specific yield opportunity.
     *
     * Calls `{host}/api/v3/clients/me/integrations/yield-xyz/yields/{yieldId}/validators`
     */
    suspend fun getYieldValidators(
        yieldId: String
    ): Result<YieldXyzGetValidatorsResponse> {
        return runCatching {
            // Encode the yieldId to handle special characters and ensure spaces become %20
            val encodedYieldId = URLEncoder.encode(yieldId, "UTF-8")
                .replace("+", "%20")  // URLEncoder encodes spaces as '+', but we need '%20'
            // The encoded id fills one path segment, so a '/' in the id becomes %2F and cannot
            // split the path.
            val url = URL("$host/api/v3/clients/me/integrations/yield-xyz/yields/$encodedYieldId/validators")
            val response = requests.get(url, apiKey)
            gson.fromJson(response, YieldXyzGetValidatorsResponse::class.java)
        }
    }
}
