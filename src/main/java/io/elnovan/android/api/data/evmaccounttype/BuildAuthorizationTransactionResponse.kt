/*
 * Wraps the built transaction data, with metadata that is nullable and defaults to null.
 */
package io.elnovan.android.api.data.evmaccounttype

data class BuildAuthorizationTransactionResponse(
    val data: BuildAuthorizationTransactionData,
    val metadata: BuildAuthorizationTransactionMetadata? = null,
)
