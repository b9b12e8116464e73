/*
 * Wraps one chain identifier, kept as a string rather than a number.
 */
package io.elnovan.android.components.webview.data

internal data class ChainChangedParam(
    val chainId: String
)
