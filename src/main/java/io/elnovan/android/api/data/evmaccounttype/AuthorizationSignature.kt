/*
 * Holds the r, s and yParity parts of a signature as strings.
 */
package io.elnovan.android.api.data.evmaccounttype

data class AuthorizationSignature(
    val r: String,
    val s: String,
    val yParity: String,
)
