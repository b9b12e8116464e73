/*
 * Pairs an optional client id and transaction id, both defaulting to null.
 */
package io.elnovan.android.api.data.yieldxyz

data class YieldXyzGetTransactionMetadata(
    val clientId: String? = null,
    val transactionId: String? = null,
)
