/*
 * Wraps the single hash string carried by BuildAuthorizationListResponse.
 */
package io.elnovan.android.api.data.evmaccounttype

data class BuildAuthorizationListData(
    val hash: String,
)
