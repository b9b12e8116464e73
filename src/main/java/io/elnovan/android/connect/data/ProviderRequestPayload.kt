/*
 * Ties a chain id string to one ProviderRequestData request.
 */
package io.elnovan.android.connect.data

data class ProviderRequestPayload(
    val chainId: String,
    val request: ProviderRequestData
)
