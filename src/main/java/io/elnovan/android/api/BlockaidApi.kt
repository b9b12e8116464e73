package io.elnovan.android.api

import com.google.gson.Gson
import io.elnovan.android.api.data.blockaid.BlockaidScanAddressRequest
import io.elnovan.android.api.data.blockaid.BlockaidScanAddressResponse
import io.elnovan.android.api.data.blockaid.BlockaidScanEVMRequest
import io.elnovan.android.api.data.blockaid.BlockaidScanEVMResponse
import io.elnovan.android.api.data.blockaid.BlockaidScanSolanaRequest
import io.elnovan.android.api.data.blockaid.BlockaidScanSolanaResponse
import io.elnovan.android.api.data.blockaid.BlockaidScanTokensRequest
import io.elnovan.android.api.data.blockaid.BlockaidScanTokensResponse
import io.elnovan.android.api.data.blockaid.BlockaidScanURLRequest
import io.elnovan.android.api.data.blockaid.BlockaidScanURLResponse
import io.elnovan.android.utils.PortalRequests
import java.net.URL

/**
 * Wraps five security-scan endpoints that share one flow: build the URL from host, serialize the
 * request with Gson, post it with apiKey through requests, then parse the reply into the matching
 * response type. host is joined directly to the path, so it needs a scheme and no trailing slash.
 */
class BlockaidApi(
    private val host: String,
    private val apiKey: String,
    private val requests: PortalRequests
)  {

    /**
     * A single Gson instance handles both serialization and parsing for every method; Gson
     * instances are thread-safe.
     */
    private val gson: Gson = Gson()

    /**
     * Scans an EVM transaction, returning the parsed verdict or the error that interrupted any
     * step.
     */
    suspend fun scanEVMTx(request: BlockaidScanEVMRequest): Result<BlockaidScanEVMResponse> {
        return try {
            // A host without a scheme makes URL throw here, and that error comes back as a
            // failure.
            val url = URL("$host/api/v3/clients/me/integrations/blockaid/evm/scan")
            val requestBody = gson.toJson(request)
            // The call suspends until the reply body arrives as a raw JSON string.
            val response = requests.post(url, apiKey, requestBody)
            // JSON fields absent from the reply leave the matching response properties unset.
            Result.success(gson.fromJson(response, BlockaidScanEVMResponse::class.java))
        } catch (error: Throwable) {
            // Every Throwable, including coroutine cancellation, is returned as a failure value
            // rather than thrown.
            Result.failure(error)
        }
    }

    /**
     * Same flow as scanEVMTx, using the solana path and Solana types.
     */
    suspend fun scanSolanaTx(request: BlockaidScanSolanaRequest): Result<BlockaidScanSolanaResponse> {
        return try {
            val url = URL("$host/api/v3/clients/me/integrations/blockaid/solana/scan")
            val requestBody = gson.toJson(request)
            val response = requests.post(url, apiKey, requestBody)
            Result.success(gson.fromJson(response, BlockaidScanSolanaResponse::class.java))
        } catch (error: Throwable) {
            Result.failure(error)
        }
    }

    /**
     * Same flow, posting to the address path.
     */
    suspend fun scanAddress(request: BlockaidScanAddressRequest): Result<BlockaidScanAddressResponse> {
        return try {
            val url = URL("$host/api/v3/clients/me/integrations/blockaid/address/scan")
            val requestBody = gson.toJson(request)
            val response = requests.post(url, apiKey, requestBody)
            Result.success(gson.fromJson(response, BlockaidScanAddressResponse::class.java))
        } catch (error: Throwable) {
            Result.failure(error)
        }
    }

    /**
     * Same flow, posting to the tokens path.
     */
    suspend fun scanTokens(request: BlockaidScanTokensRequest): Result<BlockaidScanTokensResponse> {
        return try {
            val url = URL("$host/api/v3/clients/me/integrations/blockaid/tokens/scan")
            val requestBody = gson.toJson(request)
            val response = requests.post(url, apiKey, requestBody)
            Result.success(gson.fromJson(response, BlockaidScanTokensResponse::class.java))
        } catch (error: Throwable) {
            Result.failure(error)
        }
    }

    /**
     * Same flow, posting to the url path.
     */
    suspend fun scanURL(request: BlockaidScanURLRequest): Result<BlockaidScanURLResponse> {
        return try {
            val url = URL("$host/api/v3/clients/me/integrations/blockaid/url/scan")
            val requestBody = gson.toJson(request)
            val response = requests.post(url, apiKey, requestBody)
            Result.success(gson.fromJson(response, BlockaidScanURLResponse::class.java))
        } catch (error: Throwable) {
            Result.failure(error)
        }
    }
}
