/*
 * Mutable request holding a method name, untyped parameters and an optional signature.
 */
package io.elnovan.android.components.webview.data

internal data class EthRequestPayload(
    var method: String,
    var params: List<Any>,
    var signature: String? = null
)
