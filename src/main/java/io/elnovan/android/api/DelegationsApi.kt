package io.elnovan.android.api

import com.google.gson.Gson
import io.elnovan.android.api.data.delegations.ApproveDelegationRequest
import io.elnovan.android.api.data.delegations.ApproveDelegationResponse
import io.elnovan.android.api.data.delegations.DelegationStatusResponse
import io.elnovan.android.api.data.delegations.GetDelegationStatusRequest
import io.elnovan.android.api.data.delegations.RevokeDelegationRequest
import io.elnovan.android.api.data.delegations.RevokeDelegationResponse
import io.elnovan.android.api.data.delegations.TransferFromRequest
import io.elnovan.android.api.data.delegations.TransferFromResponse
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.utils.PortalRequests
import io.elnovan.android.utils.extensions.extractError
import io.elnovan.android.utils.extensions.isErrorResponse
import java.net.URL
import java.net.URLEncoder

/**
 * Wraps the delegation endpoints under the v3 client path. Each method builds a URL from host plus
 * the request's chain and token, sends the call through requests with apiKey, and returns a Result
 * instead of throwing.
 */
class DelegationsApi(
    private val host: String,
    private val apiKey: String,
    private val requests: PortalRequests,
) {

    /**
     * One Gson instance works in both directions: it turns the private body classes into request
     * JSON and parses response strings into the public response types.
     */
    private val gson = Gson()

    /**
     * Approve a delegate to transfer tokens on behalf of the client wallet.
     */
    suspend fun approve(request: ApproveDelegationRequest): Result<ApproveDelegationResponse> {
        // Any exception inside becomes a failed Result rather than reaching the caller, including
        // a malformed URL, the thrown PortalException or a Gson parse error.
        return runCatching {
            // chain and token are inserted exactly as given, so a chain X and token Y yield the
            // path .../chains/X/assets/Y/approvals.
            val url = URL(
                "$host/api/v3/clients/me/chains/${request.chain}/assets/${request.token}/approvals"
            )

            // Only the delegate and amount travel in the body, because chain and token are already
            // part of the path.
            val body = ApproveDelegationBody(
                delegateAddress = request.delegateAddress,
                amount = request.amount,
            )

            val requestBody = gson.toJson(body)
            val response = requests.post(url, apiKey, requestBody)

            // The error check runs before parsing so an error payload is never parsed as an
            // ApproveDelegationResponse; when extractError finds no message, the fixed fallback
            // text is used.
            if (response.isErrorResponse()) {
                val errorMessage = response.extractError() ?: "Unknown error approving delegation"
                throw PortalException.Api.HttpRequestFailed(errorMessage)
            }

            gson.fromJson(response, ApproveDelegationResponse::class.java)
        }
    }

    /**
     * Revoke a previously approved delegation.
     */
    suspend fun revoke(request: RevokeDelegationRequest): Result<RevokeDelegationResponse> {
        return runCatching {
            val url = URL(
                "$host/api/v3/clients/me/chains/${request.chain}/assets/${request.token}/revocations"
            )

            // Revocation sends only the delegate address and no amount.
            val body = RevokeDelegationBody(
                delegateAddress = request.delegateAddress,
            )

            val requestBody = gson.toJson(body)
            val response = requests.post(url, apiKey, requestBody)

            if (response.isErrorResponse()) {
                val errorMessage = response.extractError() ?: "Unknown error revoking delegation"
                throw PortalException.Api.HttpRequestFailed(errorMessage)
            }

            gson.fromJson(response, RevokeDelegationResponse::class.java)
        }
    }

    /**
     * Get the delegation status for a delegate.
     */
    suspend fun getStatus(request: GetDelegationStatusRequest): Result<DelegationStatusResponse> {
        return runCatching {
            // The delegate address is the only value placed in the query string, so it is
            // form-encoded first; a '&' or '=' would otherwise split or end the parameter, and a
            // space becomes '+'.
            val encodedDelegate = URLEncoder.encode(request.delegateAddress, "UTF-8")
            val url = URL(
                "$host/api/v3/clients/me/chains/${request.chain}/assets/${request.token}/delegations" +
                    "?delegateAddress=$encodedDelegate"
            )

            // Status is read with a GET that has no body, unlike the other three calls, which POST
            // JSON.
            val response = requests.get(url, apiKey)

            if (response.isErrorResponse()) {
                val errorMessage = response.extractError() ?: "Unknown error getting delegation status"
                throw PortalException.Api.HttpRequestFailed(errorMessage)
            }

            gson.fromJson(response, DelegationStatusResponse::class.java)
        }
    }

    /**
     * Transfer tokens from a delegator to a recipient as an authorized delegate.
     */
    suspend fun transferFrom(request: TransferFromRequest): Result<TransferFromResponse> {
        return runCatching {
            val url = URL(
                "$host/api/v3/clients/me/chains/${request.chain}/assets/${request.token}/delegations/transfers"
            )

            // fromAddress names the delegator whose tokens move and toAddress the recipient,
            // matching the method's description of acting as an authorized delegate.
            val body = TransferFromBody(
                fromAddress = request.fromAddress,
                toAddress = request.toAddress,
                amount = request.amount,
            )

            val requestBody = gson.toJson(body)
            val response = requests.post(url, apiKey, requestBody)

            // This uses the same error handling as the other calls and differs only in its
            // fallback message.
            if (response.isErrorResponse()) {
                val errorMessage = response.extractError() ?: "Unknown error transferring delegated tokens"
                throw PortalException.Api.HttpRequestFailed(errorMessage)
            }

            gson.fromJson(response, TransferFromResponse::class.java)
        }
    }

    /**
     * Gson uses property names as JSON keys, so these private classes fix the key names sent: an
     * ApproveDelegationBody serializes to an object with delegateAddress and amount.
     */
    private data class ApproveDelegationBody(
        val delegateAddress: String,
        val amount: String,
    )

    private data class RevokeDelegationBody(
        val delegateAddress: String,
    )

    /**
     * amount is a String here, as in the approve body, so its text is copied into the JSON as
     * given with no numeric conversion.
     */
    private data class TransferFromBody(
        val fromAddress: String,
        val toAddress: String,
        val amount: String,
    )
}
