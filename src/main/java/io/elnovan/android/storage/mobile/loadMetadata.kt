/*
 * Builds this client's metadata from getClient() and saves it as JSON under "<id>.metadata", then
 * calls fetchAddresses. The namespace curves are set in shared state first, under
 * namespaceCurvesLock. Addresses and wallets come from the client's namespaces, with SOLANA and
 * ED25519 entries added only when a solana namespace exists. The metadata is written before
 * fetchAddresses runs.
 */
package io.elnovan.android.storage.mobile

import io.elnovan.android.PortalCurve
import kotlinx.coroutines.sync.withLock

internal suspend fun Keychain.loadMetadataOnIo() {
    val client = getClient()
    val metadataKey = "${client.id}.metadata"

    // The map is replaced whole while the lock is held, so other code taking the same lock sees
    // either the old map or the complete new one.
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

    // Wallets start with empty backupShares and signingShares, overwriting whatever was stored
    // under metadataKey.
    val clientWallets = client.wallets.associateBy { it.curve }
    // With a solana namespace the map has two entries, ED25519 and SECP256K1; without one it has
    // only SECP256K1. A curve with no matching client wallet gets an empty id and publicKey.
    val wallets = client.metadata.namespaces.solana?.let { solanaNamespace ->
        mapOf(
            PortalCurve.ED25519 to PortalKeychainClientMetadataWallet(
                id = clientWallets[PortalCurve.ED25519]?.id ?: "",
                curve = PortalCurve.ED25519,
                publicKey = clientWallets[PortalCurve.ED25519]?.publicKey ?: "",
                backupShares = emptyList(),
                signingShares = emptyList(),
            ),
            PortalCurve.SECP256K1 to PortalKeychainClientMetadataWallet(
                id = clientWallets[PortalCurve.SECP256K1]?.id ?: "",
                curve = PortalCurve.SECP256K1,
                publicKey = clientWallets[PortalCurve.SECP256K1]?.publicKey ?: "",
                backupShares = emptyList(),
                signingShares = emptyList(),
            ),
        )
    } ?: mapOf(
        PortalCurve.SECP256K1 to PortalKeychainClientMetadataWallet(
            id = clientWallets[PortalCurve.SECP256K1]?.id ?: "",
            curve = PortalCurve.SECP256K1,
            publicKey = clientWallets[PortalCurve.SECP256K1]?.publicKey ?: "",
            backupShares = emptyList(),
            signingShares = emptyList(),
        ),
    )

    val metadata = PortalKeychainClientMetadata(
        id = client.id,
        addresses = namespaceAddresses,
        custodian = client.custodian,
        wallets = wallets,
    )
    val metadataString = gson.toJson(metadata)
    val editor = this.preferences.edit()
    editor.putString(metadataKey, metadataString)
    // commit() writes synchronously before fetchAddresses runs; its boolean result is ignored, so
    // a failed write is not reported.
    editor.commit()

    fetchAddresses()
}
