/*
 * Recovers raw private keys from MPC shares and returns them keyed by namespace. The
 * organization's ciphertext and shares come either from the caller or, when the client's
 * environment enables Portal backup, from the API via the wallets' completed backup pairs. The
 * ciphertext is decrypted with a key read from the backup storage method, and the shares are split
 * by curve. Each available share is ejected with its organization share, and the server is then
 * notified. Any failure is logged and rethrown.
 */
package io.elnovan.android.mpc

import io.elnovan.android.PortalCurve
import io.elnovan.android.api.data.PortalSharePairStatus
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.storage.mobile.PortalNamespace
import io.elnovan.android.utils.PortalLogger
import io.elnovan.android.utils.generateTraceId

/**
 * Top-level reference for Mpc.ejectPrivateKeys
 */
internal suspend fun Mpc.ejectPrivateKeysOnIo(
    clientBackupCiphertext: String? = null,
    orgBackupShare: String? = null,
    orgSolanaBackupShare: String? = null,
    backupMethod: BackupMethods,
): Map<PortalNamespace, String> {
    // Only "v6" proceeds; any other version throws before any network call is made.
    if (version != "v6") {
        throw PortalException.Mpc.MpcVersionNoLongerSupported(
            operation = "Eject"
        )
    }
    // One trace id is shared by every API call in this ejection, so the calls can be correlated.
    val traceId = generateTraceId()

    val client = api.getClient(traceId)
    // A null environment counts as disabled, leaving the caller-supplied ciphertext and shares in
    // use.
    val shouldBackupWithPortal = client.environment?.backupWithPortalEnabled == true

    var cipherText = clientBackupCiphertext
    var organizationShare = orgBackupShare
    var organizationSolanaShare = orgSolanaBackupShare

    if (shouldBackupWithPortal) {
        var eip155WalletId: String? = null
        var eip155BackupShareId: String? = null
        var ed25519WalletId: String? = null
        // The inner break stops only the pair scan, so a later wallet with the same curve and a
        // matching completed pair replaces earlier ids.
        for (wallet in client.wallets) {
            if (wallet.curve == PortalCurve.SECP256K1) {
                for (backupSharePair in wallet.backupSharePairs) {
                    if (backupSharePair.status == PortalSharePairStatus.COMPLETED && backupSharePair.backupMethod == backupMethod) {
                        eip155BackupShareId = backupSharePair.id
                        eip155WalletId = wallet.id
                        break
                    }
                }
            } else if (wallet.curve == PortalCurve.ED25519) {
                for (backupSharePair in wallet.backupSharePairs) {
                    if (backupSharePair.status == PortalSharePairStatus.COMPLETED && backupSharePair.backupMethod == backupMethod) {
                        ed25519WalletId = wallet.id
                        break
                    }
                }
            }
        }

        // Only the SECP256K1 pair is required here, while a missing ED25519 wallet just skips the
        // Solana share.
        if (eip155BackupShareId == null) {
            throw PortalException.Mpc.BackupShareNotFound(backupMethod.method)
        }

        if (eip155WalletId == null) {
            throw PortalException.Mpc.WalletNotFound(backupMethod.method)
        }

        // === Backup with Portal was used, so we get the cipherText and shares from Portal's server ===

        cipherText = api.getClientCipherText(eip155BackupShareId, traceId)
        // Server-provided shares replace whatever the caller passed in.
        organizationShare = api.prepareEject(eip155WalletId, backupMethod, traceId)

        // If a solana wallet exists, get the organization share for the solana wallet
        if (!ed25519WalletId.isNullOrEmpty()) {
            organizationSolanaShare = api.prepareEject(ed25519WalletId, backupMethod, traceId)
        }
    }

    // Without Portal backup, these values must come from the caller, or this throws.
    if (cipherText == null) {
        throw PortalException.Mpc.ClientCipherTextNotFound(backupMethod.method)
    }
    if (organizationShare == null) {
        throw PortalException.Mpc.OrganizationBackupShareNotFound(backupMethod.method)
    }

    val storageMethod = getStorageMethod(backupMethod)

    return try {
        val ejectionData = mutableMapOf<PortalNamespace, String>()

        // === Validate keychain and storageMethod ===

        validate(operation = { keychain.validateOperations() }, instanceName = "Keychain")
        validate(operation = { storageMethod.validateOperations() }, instanceName = backupMethod.method)

        // A null read from storage throws before decryption is attempted.
        val aesKey =
            storageMethod.read() ?: throw PortalException.Mpc.UnableToReadFromBackupStorage("key")

        // === Get the cipher text and assemble shares ===

        val clientShares = storageMethod.decrypt(cipherText, aesKey)
        // Get eip155 and ed25519 shares from client share object
        val formattedClientKeychain = formatShares(clientShares)

        // The SECP256K1 share is mandatory, while an absent ED25519 share only skips Solana
        // ejection.
        val eip155Share = formattedClientKeychain[PortalCurve.SECP256K1]
            ?: throw PortalException.Mpc.UnableToReadShares("[PortalMpc] Unable to read SECP256K1 share from storage.")
        val ed25519Share = formattedClientKeychain[PortalCurve.ED25519]

        // === Eject eip155 key ===

        if (organizationShare.isNotEmpty()) {
            val eip155KeyShare = gson.toJson(eip155Share.share)

            val eip155PrivateKey = eject(
                clientShare = eip155KeyShare,
                orgShare = organizationShare,
                curve = PortalCurve.SECP256K1
            )

            ejectionData[PortalNamespace.EIP155] = eip155PrivateKey
        }

        // === Eject ed25519 key ===

        if (ed25519Share != null && !organizationSolanaShare.isNullOrEmpty()) {
            val ed25519KeyShare = gson.toJson(ed25519Share.share)

            val ed25519PrivateKey = eject(
                clientShare = ed25519KeyShare,
                orgShare = organizationSolanaShare,
                curve = PortalCurve.ED25519
            )

            ejectionData[PortalNamespace.SOLANA] = ed25519PrivateKey
        }

        // === Verify that ejection returns keys and notify ejection ===

        if (ejectionData.isEmpty()) {
            // Reached when both ejections were skipped, for example with an empty organization
            // share and no Solana share.
            throw PortalException.Mpc.NoPrivateKeysEjected()
        }

        // A failed result and a false result both raise UnableToNotifyEjection, so keys are never
        // returned unless the server confirms the ejection.
        val ejectSuccess = runCatching { api.ejectClient(traceId).getOrThrow() }.getOrElse { err ->
            throw PortalException.Mpc.UnableToNotifyEjection(err)
        }
        if (!ejectSuccess) {
            throw PortalException.Mpc.UnableToNotifyEjection()
        }

        return ejectionData
    } catch (err: Throwable) {
        // Every throwable, including the exceptions raised above, is logged once and rethrown
        // unchanged.
        PortalLogger.error("[ejectPrivateKeys] Error during ejection process", err)
        throw err
    }
}
