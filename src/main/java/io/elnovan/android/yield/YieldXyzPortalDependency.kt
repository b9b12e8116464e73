/*
 * Groups the Portal calls the yield code relies on, each keyed by chain: sending a provider
 * request, resolving the wallet address, and looking up transaction details by signature.
 */
package io.elnovan.android.yield

import io.elnovan.android.api.data.transactiondetails.GetTransactionDetailsResponse
import io.elnovan.android.provider.data.PortalProviderResult
import io.elnovan.android.provider.data.PortalRequestMethod
import io.elnovan.android.provider.data.RequestOptions

interface YieldXyzPortalDependency {
    /**
     * Returns a nullable result, so callers must handle null.
     */
    suspend fun request(
        chainId: String,
        method: PortalRequestMethod,
        params: List<Any>,
        options: RequestOptions? = null,
    ): PortalProviderResult?

    suspend fun getAddress(chainId: String): String?

    suspend fun getTransactionDetails(chain: String, signature: String): Result<GetTransactionDetailsResponse>
}
