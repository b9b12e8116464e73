/*
 * Holds a response with a required jsonrpc string, where the id, result and error all default to
 * null.
 */
package io.elnovan.android.provider.data

data class PortalProviderRpcResponse(
    val jsonrpc: String,
    val id: Int? = null,
    val result: Any? = null,
    val error: PortalProviderRpcResponseError? = null
)
