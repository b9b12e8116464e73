/*
 * Holds a required raw transaction response with no default value.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzGetTransactionData(
    val rawResponse: YieldXyzGetTransactionRawResponse,
)
