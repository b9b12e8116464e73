/*
 * Pairs a message type string with a mutable request payload; the companion holds one type value.
 */
package io.elnovan.android.components.webview.data

internal data class InjectedProviderMessage(
    var type: String,
    var data: EthRequestPayload,
) {
    companion object {
        const val MESSAGE_TYPE_PORTAL_SIGN = "portal_sign"
    }
}
