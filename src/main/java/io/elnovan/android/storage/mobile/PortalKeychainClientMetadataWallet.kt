/*
 * Describes one wallet by id, curve and public key, holding its backup shares and signing shares
 * as separate lists.
 */
package io.elnovan.android.storage.mobile

import io.elnovan.android.PortalCurve

data class PortalKeychainClientMetadataWallet(
    val id: String,
    val curve: PortalCurve,
    val publicKey: String,
    val backupShares: List<PortalKeychainClientMetadataWalletBackupShare>,
    val signingShares: List<PortalKeychainClientMetadataWalletShare>,
)
