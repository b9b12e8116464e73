/*
 * Holds a signature as its two string components, R and S.
 */
package io.elnovan.android.provider.signers.data

data class SignData(
    val R: String,
    val S: String
)
