/*
 * Groups the method, params, share, chain id, RPC URL and metadata strings of one signing call.
 */
package io.elnovan.android.mpc.data

data class SignWithEnclaveApiRequest(
    val method: String,
    val params: String,
    val share: String,
    val chainId: String,
    val rpcUrl: String,
    val metadataStr: String
)
