/*
 * Forwards yield requests, address lookups and transaction-detail queries to the wrapped Portal
 * without changing arguments or results.
 */
package io.elnovan.android

import io.elnovan.android.api.data.transactiondetails.GetTransactionDetailsResponse
import io.elnovan.android.provider.data.PortalProviderResult
import io.elnovan.android.provider.data.PortalRequestMethod
import io.elnovan.android.provider.data.RequestOptions
import io.elnovan.android.yield.YieldXyzPortalDependency

/**
 * Adapts a [Portal] to [YieldXyzPortalDependency] for the `yield` property.
 */
internal class PortalYieldXyzDependency(
    private val portal: Portal,
) : YieldXyzPortalDependency {

    /**
     * Arguments are passed by position, so their order must match the parameter order of
     * Portal.request.
     */
    override suspend fun request(
        chainId: String,
        method: PortalRequestMethod,
        params: List<Any>,
        options: RequestOptions?,
    ): PortalProviderResult =
        portal.request(chainId, method, params, options)

    override suspend fun getAddress(chainId: String): String? =
        portal.getAddress(chainId)

    /**
     * Failures arrive inside the Result that Portal returns, and this method adds no handling of
     * its own.
     */
    override suspend fun getTransactionDetails(
        chain: String,
        signature: String,
    ): Result<GetTransactionDetailsResponse> =
        portal.getTransactionDetails(chain, signature)
}
