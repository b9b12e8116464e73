/*
 * Holds an optional client id, null when absent, for the balances response metadata.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzGetBalancesMetadata(
    val clientId: String? = null,
)
