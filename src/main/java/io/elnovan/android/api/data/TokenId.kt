/*
 * Pairs a token identifier string with its required metadata object.
 */
package io.elnovan.android.api.data

data class TokenId(
    val tokenId: String,
    val tokenMetadata: TokenMetadata
)
