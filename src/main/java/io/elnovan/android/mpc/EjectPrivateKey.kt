/*
 * Recovers the SECP256K1 private key of an MPC wallet by joining a decrypted client share with the
 * organization backup share. eject first checks the MPC version. When Portal-managed backups are
 * on, it replaces the ciphertext and organization share from the constructor with values from the
 * API. It then validates the keychain and backup storage, decrypts the client share with the
 * stored key, and hands it to mpc.eject. It returns the key only after reporting the ejection
 * through the API.
 */
package io.elnovan.android.mpc

import io.elnovan.android.PortalCurve
import io.elnovan.android.api.data.PortalSharePairStatus
import io.elnovan.android.mpc.data.BackupMethods

class EjectPrivateKey(
    private val mpc: Mpc,
    private val clientBackupCiphertext: String,
    private val orgBackupShare: String,
    private val backupMethod: BackupMethods
) {
    suspend fun eject(): String {
        if (mpc.version != "v6") {
            throw Error("[PortalMpc] Eject is no longer supported for this version of MPC. Please use `version = v6`.")
        }

        var cipherText: String? = clientBackupCiphertext
        var organizationBackupShare: String? = orgBackupShare
        val client = mpc.api.getClient()
        // With Portal-managed backups, the cipher text and organization share are fetched from the API
        if (client.environment?.backupWithPortalEnabled == true) {
            // The break leaves only the inner loop, so if several SECP256K1 wallets have a
            // COMPLETED pair for this backupMethod, the last wallet scanned wins.
            var backupSharePairId: String? = null
            var walletId: String? = null
            for (wallet in client.wallets) {
                if (wallet.curve != PortalCurve.SECP256K1) {
                    continue
                }
                for (sharePair in wallet.backupSharePairs) {
                    if (sharePair.status == PortalSharePairStatus.COMPLETED &&
                        sharePair.backupMethod == backupMethod) {
                        backupSharePairId = sharePair.id
                        walletId = wallet.id
                        break
                    }
                }
            }
            if (backupSharePairId == null) {
                throw Error("[PortalMpc] No backup share found for backup method: $backupMethod")
            }
            if (walletId == null) {
                throw Error("[PortalMpc] No wallet found for backup method: $backupMethod")
            }
            cipherText = mpc.api.getClientCipherText(backupSharePairId)
            organizationBackupShare = mpc.api.prepareEject(walletId, backupMethod)
        }

        // These checks also smart-cast both values to non-null for the storage and eject calls
        // below.
        if (cipherText == null) {
            throw Error("[PortalMpc] No client cipherText found for backup method: $backupMethod")
        }
        if (organizationBackupShare == null) {
            throw Error("[PortalMpc] No organization backup share found for backup method: $backupMethod")
        }

        val storage = mpc.getStorageMethod(backupMethod)
        // Both stores are validated before anything is read, so an unusable keychain or backup
        // store fails before decryption starts.
        mpc.validate({ mpc.keychain.validateOperations() }, "Keychain")
        mpc.validate({ storage.validateOperations() }, backupMethod.method)

        val key = storage.read()
        if (key == null) {
            throw Error("[PortalMpc] Could not read key from storage.")
        }
        val privateKeyContents = storage.decrypt(cipherText, key)

        // Only the SECP256K1 entry is used; if the decrypted contents lack it, the method throws
        // before mpc.eject runs.
        val decryptedShares = mpc.formatShares(privateKeyContents)
        val keysharesSecp256k1 = decryptedShares[PortalCurve.SECP256K1]
        if (keysharesSecp256k1 == null) {
            throw Exception("[PortalMpc] Unable to read SECP256K1 share from storage.")
        }

        val serializedShare = mpc.gson.toJson(keysharesSecp256k1.share)
        val privateKey = mpc.eject(serializedShare, organizationBackupShare)

        // The key is returned only when ejectClient succeeds; a failed Result throws, and the
        // caller gets no key.
        val ejectClientResult = mpc.api.ejectClient()
        if (ejectClientResult.isFailure) {
            throw Exception("unable to notify Portal of ejection, aborting")
        }

        return privateKey
    }
}
