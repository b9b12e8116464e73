/*
 * Bundles several balance queries into one request object; the list may be empty.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzGetBalancesRequest(
    val queries: List<YieldXyzBalanceQuery>,
)
