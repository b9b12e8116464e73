package io.elnovan.android.components.webview.data

/**
 * Used to form signature message
 * @param type Type of message sent
 * @param data PortalWebViewMessage object
 */
internal data class PortalWebViewEvent(
    val type: String,
    val data: PortalWebViewMessage
) {
    companion object {
        /**
         * Type string for an event whose PortalWebViewMessage carries a signature.
         */
        const val EVENT_TYPE_SIGNATURE_RECEIVED = "portal_signatureReceived"
    }
}
