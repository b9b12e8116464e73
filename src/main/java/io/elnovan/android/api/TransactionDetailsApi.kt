/*
 * Fetches one transaction's details by chain and signature and returns a Result rather than
 * throwing. Both values are URL-encoded into the path, and the GET goes through PortalRequests
 * with the API key. The String reply is checked for an error payload before Gson parses it.
 */
package io.elnovan.android.api

import com.google.gson.Gson
import io.elnovan.android.api.data.transactiondetails.GetTransactionDetailsResponse
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.utils.PortalRequests
import io.elnovan.android.utils.extensions.extractError
import io.elnovan.android.utils.extensions.isErrorResponse
import java.net.URL
import java.net.URLEncoder

/**
 * API client for fetching detailed transaction information.
 * Uses the v3 REST endpoint:
 * GET /api/v3/clients/me/chains/{chain}/transactions/{signature}
 */
class TransactionDetailsApi(
    private val host: String,
    private val apiKey: String,
    private val requests: PortalRequests
) {
    private val gson: Gson = Gson()

    /**
     * Fetches details for a transaction signature on a given chain.
     *
     * @param chain The chain id
     * @param signature The transaction signature/hash
     * @return Result containing GetTransactionDetailsResponse or failure
     */
    suspend fun getTransactionDetails(chain: String, signature: String): Result<GetTransactionDetailsResponse> {
        return try {
            // Form encoding turns a "/" in either value into "%2F", so neither can add path
            // segments. A space becomes "+".
            val encodedChain = URLEncoder.encode(chain, "UTF-8")
            val encodedSignature = URLEncoder.encode(signature, "UTF-8")
            val url = URL("$host/api/v3/clients/me/chains/$encodedChain/transactions/$encodedSignature")
            val response = requests.get(url, apiKey)

            if (response.isErrorResponse()) {
                // If no error text can be extracted, a fixed message is used instead.
                val message = response.extractError() ?: "Unknown error fetching transaction details"
                // This throw is caught just below and returned as Result.failure, so callers
                // receive it inside the Result.
                throw PortalException.Api.HttpRequestFailed(message)
            } else {
                Result.success(gson.fromJson(response, GetTransactionDetailsResponse::class.java))
            }
        } catch (exception: Throwable) {
            Result.failure(exception)
        }
    }
}
