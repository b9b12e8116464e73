/*
 * Builds a namespace-to-address map from client metadata, where EIP155 is always present and
 * Solana is added only when its namespace entry exists.
 */
package io.elnovan.android.storage.mobile

internal suspend fun Keychain.getAddressesOnIo(): Map<PortalNamespace, String> {
    val client = getClient()

    val addresses = mutableMapOf<PortalNamespace, String>()

    addresses[PortalNamespace.EIP155] = client.metadata.namespaces.eip155.address
    if (client.metadata.namespaces.solana != null) {
        addresses[PortalNamespace.SOLANA] = client.metadata.namespaces.solana.address
    }

    return addresses
}
