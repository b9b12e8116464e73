/*
 * Describes the authorization and chain ID behind a built transaction; hash, signature and
 * subsidize stay null unless supplied.
 */
package io.elnovan.android.api.data.evmaccounttype

data class BuildAuthorizationTransactionMetadata(
    val authorization: AuthorizationDetail,
    val chainId: String,
    val hash: String? = null,
    val signature: AuthorizationSignature? = null,
    val subsidize: Boolean? = null,
)
