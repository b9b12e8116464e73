/*
 * Exposes Hypernative security scans of EVM and Solana transactions, EIP-712 typed data,
 * addresses, NFTs, tokens and URLs as suspend calls. Each call forwards its request unchanged to
 * the injected HypernativeApi and returns that call's Result as is.
 */
package io.elnovan.android.security

import io.elnovan.android.api.HypernativeApi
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

/**
 * Keeps no state of its own beyond the api reference, so the scan calls need no particular order
 * or setup call first.
 */
class Hypernative(
    private val api: HypernativeApi,
) {
    /**
     * Failures are carried in the returned Result rather than handled here, so callers must check
     * it before reading the response.
     */
    suspend fun scanEVMTx(request: ScanEVMRequest): Result<ScanEVMResponse> = api.scanEVMTx(request)

    suspend fun scanEip712Tx(request: ScanEip712Request): Result<ScanEip712Response> = api.scanEip712Tx(request)

    suspend fun scanSolanaTx(request: ScanSolanaRequest): Result<ScanSolanaResponse> = api.scanSolanaTx(request)

    suspend fun scanAddresses(request: ScanAddressesRequest): Result<ScanAddressesResponse> = api.scanAddresses(request)

    suspend fun scanNfts(request: ScanNftsRequest): Result<ScanNftsResponse> = api.scanNfts(request)

    suspend fun scanTokens(request: ScanTokensRequest): Result<ScanTokensResponse> = api.scanTokens(request)

    /**
     * Any checking of the request happens in the api, since this method adds none.
     */
    suspend fun scanURL(request: ScanUrlRequest): Result<ScanUrlResponse> = api.scanURL(request)
}
