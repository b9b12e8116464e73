/*
 * Sends security-scan requests for EVM transactions, EIP-712 typed data, Solana transactions,
 * addresses, NFTs, tokens and URLs to the host's scan endpoints, and parses the replies. Every
 * method takes the same path: build the endpoint URL from host, serialize the request with Gson,
 * POST it through PortalRequests with the API key, and deserialize the reply into the matching
 * response type. The only shared state is one Gson instance, so calls need no particular order.
 * Errors from URL building, the network or parsing come back as a failed Result instead of being
 * thrown.
 */
package io.elnovan.android.api

import com.google.gson.Gson
import io.elnovan.android.api.data.hypernative.ScanAddressesRequest
import io.elnovan.android.api.data.hypernative.ScanAddressesResponse
import io.elnovan.android.api.data.hypernative.ScanEVMRequest
import io.elnovan.android.api.data.hypernative.ScanEVMResponse
import io.elnovan.android.api.data.hypernative.ScanEip712Request
import io.elnovan.android.api.data.hypernative.ScanEip712Response
import io.elnovan.android.api.data.hypernative.ScanNftsRequest
import io.elnovan.android.api.data.hypernative.ScanNftsResponse
import io.elnovan.android.api.data.hypernative.ScanSolanaRequest
import io.elnovan.android.api.data.hypernative.ScanSolanaResponse
import io.elnovan.android.api.data.hypernative.ScanTokensRequest
import io.elnovan.android.api.data.hypernative.ScanTokensResponse
import io.elnovan.android.api.data.hypernative.ScanUrlRequest
import io.elnovan.android.api.data.hypernative.ScanUrlResponse
import io.elnovan.android.utils.PortalRequests
import java.net.URL

/**
 * Host, key and the request helper are fixed at construction, and every scan goes to the same
 * host.
 */
class HypernativeApi(
    private val host: String,
    private val apiKey: String,
    private val requests: PortalRequests,
) {
    /**
     * One Gson instance serves both directions for all seven endpoints.
     */
    private val gson: Gson = Gson()

    suspend fun scanEVMTx(
        request: ScanEVMRequest,
    ): Result<ScanEVMResponse> {
        // Anything thrown inside this block, including by the suspending post, becomes
        // Result.failure for the caller to inspect.
        return kotlin.runCatching {
            // The host is put in front of the path exactly as given, so it must carry a scheme or
            // URL throws and the call fails.
            val url = URL("$host/api/v3/clients/me/integrations/hypernative/evm/scan")
            val requestBody = gson.toJson(request)
            // The API key goes to the post helper on each call, apart from the JSON body.
            val response = requests.post(url, apiKey, requestBody)

            // Fields missing from the reply stay at Gson's defaults, not errors.
            gson.fromJson(response, ScanEVMResponse::class.java)
        }
    }

    suspend fun scanEip712Tx(
        request: ScanEip712Request,
    ): Result<ScanEip712Response> {
        return kotlin.runCatching {
            // Same flow as the EVM scan; only the path segment and types change.
            val url = URL("$host/api/v3/clients/me/integrations/hypernative/eip-712/scan")
            val requestBody = gson.toJson(request)
            val response = requests.post(url, apiKey, requestBody)

            gson.fromJson(response, ScanEip712Response::class.java)
        }
    }

    suspend fun scanSolanaTx(
        request: ScanSolanaRequest,
    ): Result<ScanSolanaResponse> {
        return kotlin.runCatching {
            // The Solana route uses the same pipeline with a different path segment.
            val url = URL("$host/api/v3/clients/me/integrations/hypernative/solana/scan")
            val requestBody = gson.toJson(request)
            val response = requests.post(url, apiKey, requestBody)

            gson.fromJson(response, ScanSolanaResponse::class.java)
        }
    }

    suspend fun scanAddresses(
        request: ScanAddressesRequest,
    ): Result<ScanAddressesResponse> {
        return kotlin.runCatching {
            // The address scan uses its own request and response types on the same pipeline.
            val url = URL("$host/api/v3/clients/me/integrations/hypernative/addresses/scan")
            val requestBody = gson.toJson(request)
            val response = requests.post(url, apiKey, requestBody)

            gson.fromJson(response, ScanAddressesResponse::class.java)
        }
    }

    suspend fun scanNfts(
        request: ScanNftsRequest,
    ): Result<ScanNftsResponse> {
        return kotlin.runCatching {
            // The NFT scan follows the same URL, serialize, post and parse steps.
            val url = URL("$host/api/v3/clients/me/integrations/hypernative/nfts/scan")
            val requestBody = gson.toJson(request)
            val response = requests.post(url, apiKey, requestBody)

            gson.fromJson(response, ScanNftsResponse::class.java)
        }
    }

    suspend fun scanTokens(
        request: ScanTokensRequest,
    ): Result<ScanTokensResponse> {
        return kotlin.runCatching {
            // The token scan follows the same steps.
            val url = URL("$host/api/v3/clients/me/integrations/hypernative/tokens/scan")
            val requestBody = gson.toJson(request)
            val response = requests.post(url, apiKey, requestBody)

            gson.fromJson(response, ScanTokensResponse::class.java)
        }
    }

    suspend fun scanURL(
        request: ScanUrlRequest,
    ): Result<ScanUrlResponse> {
        return kotlin.runCatching {
            // The URL scan follows the same steps with the url path segment.
            val url = URL("$host/api/v3/clients/me/integrations/hypernative/url/scan")
            val requestBody = gson.toJson(request)
            val response = requests.post(url, apiKey, requestBody)

            gson.fromJson(response, ScanUrlResponse::class.java)
        }
    }
}
