/*
 * Pairs an AuthorizationDetail with its own top-level chainId string, both required.
 */
package io.elnovan.android.api.data.evmaccounttype

data class BuildAuthorizationListMetadata(
    val authorization: AuthorizationDetail,
    val chainId: String,
)
