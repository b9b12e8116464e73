/*
 * Immutable method, parameters and signature; the signature has no fixed type and may be null.
 */
package io.elnovan.android.components.webview.data

internal data class PortalWebViewMessage(
    val method: String,
    val params: List<Any>,
    val signature: Any?
)
