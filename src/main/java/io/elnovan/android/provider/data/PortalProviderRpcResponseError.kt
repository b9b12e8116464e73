/*
 * Holds an RPC error response as an integer code and message text.
 */
package io.elnovan.android.provider.data

data class PortalProviderRpcResponseError(
    val code: Int,
    val message: String
)
