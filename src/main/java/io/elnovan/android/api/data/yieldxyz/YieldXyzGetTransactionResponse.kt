/*
 * Pairs optional transaction data and metadata with an optional error string, all defaulting to
 * null.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzGetTransactionResponse(
    val data: YieldXyzGetTransactionData? = null,
    val error: String? = null,
    val metadata: YieldXyzGetTransactionMetadata? = null
)
