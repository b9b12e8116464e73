/*
 * Bundles the hash-carrying data with its authorization metadata; both are required.
 */
package io.elnovan.android.api.data.evmaccounttype

data class BuildAuthorizationListResponse(
    val data: BuildAuthorizationListData,
    val metadata: BuildAuthorizationListMetadata,
)
