/*
 * Input for building an authorization transaction: a required signature string and an optional
 * subsidize flag.
 */
package io.elnovan.android.api.data.evmaccounttype

data class BuildAuthorizationTransactionRequest(
    val signature: String,
    val subsidize: Boolean? = null,
)
