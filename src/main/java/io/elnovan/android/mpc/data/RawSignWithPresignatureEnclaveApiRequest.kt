/*
 * Adds a presignature string to the raw parameters and share of a signing request.
 */
package io.elnovan.android.mpc.data

data class RawSignWithPresignatureEnclaveApiRequest(
    val params: String,
    val share: String,
    val presignature: String,
)
