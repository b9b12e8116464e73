package io.elnovan.android.storage.mobile

import io.elnovan.android.PortalCurve
import kotlinx.coroutines.sync.withLock

/**
 * Rebuilds the whole metadata entry from the client record. SOLANA/ED25519 entries appear only
 * when the solana namespace exists, while EIP155/SECP256K1 is always present.
 */
internal suspend fun Keychain.loadMetadata() {
    val client = getClient()
    val metadataKey = "${client.id}.metadata"

    // namespaceCurves is replaced under its lock, so readers that take the same lock never see a
    // half-built map.
    this.namespaceCurvesLock.withLock {
        this.namespaceCurves = client.metadata.namespaces.solana?.let {
            mapOf(
                PortalNamespace.EIP155 to client.metadata.namespaces.eip155.curve,
                PortalNamespace.SOLANA to it.curve,
            )
        } ?: mapOf(
            PortalNamespace.EIP155 to client.metadata.namespaces.eip155.curve
        )
    }

    val namespaceAddresses = client.metadata.namespaces.solana?.let {
        mapOf(
            PortalNamespace.EIP155 to client.metadata.namespaces.eip155.address,
            PortalNamespace.SOLANA to it.address
        )
    } ?: mapOf(
        PortalNamespace.EIP155 to client.metadata.namespaces.eip155.address
    )

    // Wallets start with empty rpcs and signingShares, overwriting whatever was stored under
    // metadataKey.
    val wallets = client.metadata.namespaces.solana?.let { solanaNamespace ->
        mapOf(
            PortalCurve.ED25519 to PortalKeychainClientMetadataWallet(
                clientId = client.id,
                curve = PortalCurve.ED25519,
                address = solanaNamespace.address,
                rpcs = emptyList(),
                signingShares = emptyList(),
            ),
            PortalCurve.SECP256K1 to PortalKeychainClientMetadataWallet(
                clientId = client.id,
                curve = PortalCurve.SECP256K1,
                address = client.metadata.namespaces.eip155.address,
                rpcs = emptyList(),
                signingShares = emptyList(),
            ),
        )
    } ?: mapOf(
        PortalCurve.SECP256K1 to PortalKeychainClientMetadataWallet(
            clientId = client.id,
            curve = PortalCurve.SECP256K1,
            address = client.metadata.namespaces.eip155.address,
            rpcs = emptyList(),
            signingShares = emptyList(),
        ),
    )

    val metadata = PortalKeychainClientMetadata(
        clientId = client.id,
        addresses = namespaceAddresses,
        custodian = client.custodian,
        wallets = wallets,
    )
    val metadataString = gson.toJson(metadata)
    val editor = this.preferences.edit()
    editor.putString(metadataKey, metadataString)
    // commit() writes synchronously, so the entry is persisted before fetchAddresses runs.
    editor.commit()

    fetchAddresses()
}
