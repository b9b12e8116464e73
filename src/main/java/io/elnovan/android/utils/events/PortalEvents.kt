/*
 * Event keys whose signing strings match ConnectEvents, but whose ChainChanged is plain
 * "chainChanged".
 */
package io.elnovan.android.utils.events

enum class PortalEvents(val value: String) {
    ChainChanged("chainChanged"),
    PortalSignatureReceived("portal_signatureReceived"),
    PortalSigningApproved("portal_signingApproved"),
    PortalSigningRejected("portal_signingRejected"),
    PortalSigningRequested("portal_signingRequested"),
}
