/*
 * Pairs two string forms of a token URI: gateway and raw.
 */
package io.elnovan.android.api.data

data class TokenUri(
    val gateway: String,
    val raw: String,
)
