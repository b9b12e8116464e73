/*
 * Pairs an address, chain ID and nonce with r, s and yParity strings.
 */
package io.elnovan.android.api.data.evmaccounttype

data class AuthorizationListItem(
    val address: String,
    val chainId: String,
    val nonce: String,
    val r: String,
    val s: String,
    val yParity: String,
)
