/*
 * Holds the same strings as a full signing request plus a presignature; every field is a required
 * non-null string.
 */
package io.elnovan.android.mpc.data

data class SignWithPresignatureEnclaveApiRequest(
    val method: String,
    val params: String,
    val share: String,
    val chainId: String,
    val rpcUrl: String,
    val metadataStr: String,
    val presignature: String,
)
