/*
 * Named event keys, each carrying its exact string in value, which is what a string-keyed bus such
 * as EventBus matches on. Constants with similar names hold different strings, so ChainChanged
 * here is "portal_chainChanged" while PortalEvents.ChainChanged is "chainChanged".
 */
package io.elnovan.android.utils.events

enum class ConnectEvents(val value: String) {
    Connect("connect"),
    Connected("connected"),
    ConnectError("portal_connectError"),
    Disconnect("disconnect"),
    DappSessionApproved("portal_dappSessionApproved"),
    DappSessionRejected("portal_dappSessionRejected"),
    DappSessionRequested("portal_dappSessionRequested"),
    PortalConnectSigningRequested("portalConnect_signingRequested"),
    PortalSignatureReceived("portal_signatureReceived"),
    PortalSignatureRejected("portal_signatureRejected"),
    PortalSigningApproved("portal_signingApproved"),
    PortalSigningRejected("portal_signingRejected"),
    PortalSigningRequested("portal_signingRequested"),
    SignatureReceived("signatureReceived"),
    SignatureRejected("signatureRejected"),
    PortalConnectChainChanged("portalConnect_chainChanged"),
    ChainChanged("portal_chainChanged"),
}
