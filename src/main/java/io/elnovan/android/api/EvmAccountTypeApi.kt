/*
 * Wraps three Portal HTTP endpoints for the current client's EVM wallet account type on one chain:
 * reading its status, building an authorization list, and building an authorization transaction
 * from a signature. Each call URL-encodes the chain ID into a path under the host and sends the
 * request through the shared PortalRequests with the API key and an optional trace ID. It then
 * parses the String reply into a response type with one shared Gson instance. Every overload
 * without a trace ID passes null to its traced twin, and failures come back inside a Result
 * instead of being thrown.
 */
package io.elnovan.android.api

import com.google.gson.Gson
import io.elnovan.android.api.data.evmaccounttype.BuildAuthorizationListRequest
import io.elnovan.android.api.data.evmaccounttype.BuildAuthorizationListResponse
import io.elnovan.android.api.data.evmaccounttype.BuildAuthorizationTransactionRequest
import io.elnovan.android.api.data.evmaccounttype.BuildAuthorizationTransactionResponse
import io.elnovan.android.api.data.evmaccounttype.EvmAccountTypeResponse
import io.elnovan.android.utils.PortalRequests
import java.net.URL
import java.net.URLEncoder

/**
 * Portal Api mapping for EVM account type management
 */
class EvmAccountTypeApi(
    private val host: String,
    private val apiKey: String,
    private val requests: PortalRequests,
) {
    /**
     * One Gson with default settings writes every request body and reads every reply; by default
     * it leaves null fields, such as an unset subsidize, out of the JSON.
     */
    private val gson = Gson()

    /**
     * Get the EVM account type for the current user on a specific chain
     *
     * @param chainId The chain ID
     * @return Result with EvmAccountTypeResponse or error
     */
    suspend fun getStatus(chainId: String): Result<EvmAccountTypeResponse> {
        // Passes a null trace ID so both overloads share one request path.
        return getStatus(chainId, traceId = null)
    }

    /**
     * Get the EVM account type for the current user on a specific chain
     *
     * @param chainId The chain ID
     * @param traceId Optional trace ID for request tracking
     * @return Result with EvmAccountTypeResponse or error
     */
    suspend fun getStatus(chainId: String, traceId: String?): Result<EvmAccountTypeResponse> {
        // runCatching turns any exception from encoding, URL building, the network call or
        // parsing into a failed Result.
        return kotlin.runCatching {
            // Encoding keeps the chain ID a single path segment: "eip155:1" becomes "eip155%3A1",
            // and a slash would become %2F instead of starting a new segment.
            val encodedChainId = URLEncoder.encode(chainId, "UTF-8")
            val url = URL("$host/api/v3/clients/me/chains/$encodedChainId/wallet/account-type")
            val response = requests.get(url, apiKey, traceId)
            gson.fromJson(response, EvmAccountTypeResponse::class.java)
        }
    }

    /**
     * Build the authorization list
     *
     * @param chainId The chain ID
     * @param subsidize Optional subsidize setting
     * @return Result with BuildAuthorizationListResponse or error
     */
    suspend fun buildAuthorizationList(
        chainId: String,
        subsidize: Boolean? = null
    ): Result<BuildAuthorizationListResponse> {
        // Forwards the subsidize value, null by default, and a null trace ID to the traced
        // overload.
        return buildAuthorizationList(chainId, subsidize, traceId = null)
    }

    /**
     * Build the authorization list
     *
     * @param chainId The chain ID
     * @param subsidize Optional subsidize setting
     * @param traceId Optional trace ID for request tracking
     * @return Result with BuildAuthorizationListResponse or error
     */
    suspend fun buildAuthorizationList(
        chainId: String,
        subsidize: Boolean?,
        traceId: String?
    ): Result<BuildAuthorizationListResponse> {
        return kotlin.runCatching {
            val encodedChainId = URLEncoder.encode(chainId, "UTF-8")
            val url = URL("$host/api/v3/clients/me/chains/$encodedChainId/wallet/build-authorization-list")
            // A null subsidize is omitted from the serialized body rather than sent as false.
            val body = BuildAuthorizationListRequest(subsidize = subsidize)
            val requestBody = gson.toJson(body)
            // Same encoding and failure rules as getStatus; only the method and the JSON
            // body differ.
            val response = requests.post(url, apiKey, requestBody, traceId)
            gson.fromJson(response, BuildAuthorizationListResponse::class.java)
        }
    }

    /**
     * Build the authorization transaction
     *
     * @param chainId The chain ID
     * @param signature The signature for the authorization
     * @param subsidize Optional subsidize setting
     * @return Result with BuildAuthorizationTransactionResponse or error
     */
    suspend fun buildAuthorizationTransaction(
        chainId: String,
        signature: String,
        subsidize: Boolean? = null
    ): Result<BuildAuthorizationTransactionResponse> {
        // Forwards with a null trace ID, keeping the given signature and subsidize value.
        return buildAuthorizationTransaction(chainId, signature, subsidize, traceId = null)
    }

    /**
     * Build the authorization transaction
     *
     * @param chainId The chain ID
     * @param signature The signature for the authorization
     * @param subsidize Optional subsidize setting
     * @param traceId Optional trace ID for request tracking
     * @return Result with BuildAuthorizationTransactionResponse or error
     */
    suspend fun buildAuthorizationTransaction(
        chainId: String,
        signature: String,
        subsidize: Boolean?,
        traceId: String?
    ): Result<BuildAuthorizationTransactionResponse> {
        return kotlin.runCatching {
            val encodedChainId = URLEncoder.encode(chainId, "UTF-8")
            val url = URL("$host/api/v3/clients/me/chains/$encodedChainId/wallet/build-authorization-transaction")
            // The signature is sent exactly as passed, with no format check here, so an empty
            // string still produces a request.
            val body = BuildAuthorizationTransactionRequest(signature = signature, subsidize = subsidize)
            val requestBody = gson.toJson(body)
            val response = requests.post(url, apiKey, requestBody, traceId)
            gson.fromJson(response, BuildAuthorizationTransactionResponse::class.java)
        }
    }
}
