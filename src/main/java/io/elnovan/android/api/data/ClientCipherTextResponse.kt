/*
 * Response body carrying a single non-null cipher text string.
 */
package io.elnovan.android.api.data

data class ClientCipherTextResponse(
    val cipherText: String,
)
