/*
 * Groups a contract address, chain ID and nonce, all held as strings.
 */
package io.elnovan.android.api.data.evmaccounttype

data class AuthorizationDetail(
    val contractAddress: String,
    val chainId: String,
    val nonce: String,
)
