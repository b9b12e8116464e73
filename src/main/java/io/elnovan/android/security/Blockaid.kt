/*
 * Gives callers five security scans, for EVM transactions, Solana transactions, addresses, tokens
 * and URLs, each as a suspend call that hands its request to the injected BlockaidApi and returns
 * that call's Result as is. No state is kept, so calls need no order.
 */
package io.elnovan.android.security

import io.elnovan.android.api.BlockaidApi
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

/**
 * No caching, retry or checking happens here, so whatever api yields is exactly what callers get.
 */
class Blockaid(private val api: BlockaidApi) {

    /**
     * Callers read the outcome from the Result, for example with onSuccess or onFailure, because
     * this layer adds no handling.
     */
    suspend fun scanEVMTx(request: BlockaidScanEVMRequest): Result<BlockaidScanEVMResponse> = api.scanEVMTx(request)

    suspend fun scanSolanaTx(request: BlockaidScanSolanaRequest): Result<BlockaidScanSolanaResponse> = api.scanSolanaTx(request)

    suspend fun scanAddress(request: BlockaidScanAddressRequest): Result<BlockaidScanAddressResponse> = api.scanAddress(request)

    suspend fun scanTokens(request: BlockaidScanTokensRequest): Result<BlockaidScanTokensResponse> = api.scanTokens(request)

    suspend fun scanURL(request: BlockaidScanURLRequest): Result<BlockaidScanURLResponse> = api.scanURL(request)
}
