/*
 * Token metadata holding only a required type string, used by TokenId.
 */
package io.elnovan.android.api.data

data class TokenMetadata(
    val tokenType: String
)
