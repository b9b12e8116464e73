package io.elnovan.android.mpc

import android.util.Log
import io.elnovan.android.PortalCurve
import io.elnovan.android.api.data.PortalSharePairStatus
import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.mpc.data.PortalMpcGeneratedShare
import io.elnovan.android.storage.mobile.PortalNamespace

/**
 * Eject Private Keys from MPC (version v6 only)
 * @param clientBackupCiphertext The client's shares ciphertext. Replaced by the one fetched from PortalApi when backup with Portal is enabled
 * @param orgBackupShare The organization's secp256k1 backup share. Replaced by the one fetched from PortalApi when backup with Portal is enabled
 * @param orgSolanaBackupShare The organization's ed25519 backup share. Replaced by the one fetched from PortalApi when backup with Portal is enabled and an ed25519 wallet is found
 * @param backupMethod The backup method to use
 * @return Map of private keys
 */
suspend fun Mpc.ejectPrivateKeys(
    clientBackupCiphertext: String?,
    orgBackupShare: String?,
    orgSolanaBackupShare: String?,
    backupMethod: BackupMethods
): Map<PortalNamespace, String> {

    // Checked before any API call, so other versions fail without touching Portal or storage.
    if (version != "v6") {
        throw(Error("[PortalMpc] Eject is no longer supported for this version of MPC. Please use `version = v6`."))
    }

    // don't mutate the inputs
    var clientBackupCiphertext = clientBackupCiphertext
    var orgBackupShare = orgBackupShare
    var orgSolanaBackupShare = orgSolanaBackupShare

    // If backup with Portal is enabled for this Client, fetch data from Portal API
    val client = api.getClient()
    // When this is off, the caller's three arguments are used exactly as passed.
    if (client.environment?.backupWithPortalEnabled == true) {
        var secp256k1BackupSharePairId: String? = null
        var secp256k1WalletId: String? = null
        var ed25519WalletId: String? = null

        // Find the active secp256k1 backup share pair ID
        for (wallet in client.wallets) {
            // Break leaves only the inner loop, so if several wallets of one curve have a match,
            // the last such wallet in the list wins.
            when (wallet.curve) {
                PortalCurve.SECP256K1 -> {
                    // Find the active backup share pair for secp256k1
                    for (backupSharePair in wallet.backupSharePairs) {
                        // Only a completed pair made with the requested backup method counts.
                        if (backupSharePair.status == PortalSharePairStatus.COMPLETED &&
                            backupSharePair.backupMethod == backupMethod
                        ) {
                            secp256k1BackupSharePairId = backupSharePair.id
                            secp256k1WalletId = wallet.id
                            break
                        }
                    }
                }
                PortalCurve.ED25519 -> {
                    for (backupSharePair in wallet.backupSharePairs) {
                        if (backupSharePair.status == PortalSharePairStatus.COMPLETED &&
                            backupSharePair.backupMethod == backupMethod
                        ) {
                            ed25519WalletId = wallet.id
                            break
                        }
                    }
                }
                else -> {}
            }
        }

        if (secp256k1BackupSharePairId == null) {
            throw(Error("[PortalMpc] No backup share found for backup method: $backupMethod"))
        }

        if (secp256k1WalletId == null) {
            throw(Error("[PortalMpc] No wallet found for backup method: $backupMethod"))
        }

        // Get client's shares ciphertexts from Portal API
        clientBackupCiphertext = api.getClientCipherText(secp256k1BackupSharePairId)

        // Prepare the eject
        orgBackupShare = api.prepareEject(secp256k1WalletId, backupMethod)

        // The ed25519 wallet is optional; with no match, orgSolanaBackupShare keeps the caller's
        // value.
        if (!ed25519WalletId.isNullOrEmpty()) {
            orgSolanaBackupShare = api.prepareEject(ed25519WalletId, backupMethod)
        }
    }

    // Checked after the Portal fetch, so this covers both the fetched value and the caller's
    // value.
    if (clientBackupCiphertext == null) {
        throw(Error("[PortalMpc] No client cipherText found for backup method: $backupMethod"))
    }

    if (orgBackupShare == null) {
        throw(Error("[PortalMpc] No organization backup share found for backup method: $backupMethod"))
    }

    // Chosen by backupMethod; it supplies both the encryption key and the decryption below.
    val storageMethod = getStorageMethod(backupMethod)

    val result: MutableMap<PortalNamespace, String> = mutableMapOf()

    try {
        // A. Validate the Keychain
        validate({ keychain.validateOperations() }, "Keychain")
        // B. Validate storage is fully set up
        validate({ storageMethod.validateOperations() }, backupMethod.method)

        // C. Get encryption key from storage
        val encryptionKey =
            storageMethod.read() ?: throw (Error("[PortalMpc] Could not read key from storage."))

        // D.  Decrypt the ejectClientBackupShare
        val decryptedShares = storageMethod.decrypt(clientBackupCiphertext, encryptionKey)
        // Keyed by curve; a missing SECP256K1 entry aborts, while ED25519 may be absent.
        val formattedShares = formatShares(decryptedShares)
        // E. Get secpShare
        val secpShare: PortalMpcGeneratedShare = formattedShares[PortalCurve.SECP256K1]
            ?: throw Exception("[PortalMpc] Unable to read SECP256K1 share from storage.")

        // F. Do the same for ed25519
        val ed25519Share: PortalMpcGeneratedShare? = formattedShares[PortalCurve.ED25519]

        // G. Eject the private key
        if (orgBackupShare.isNotEmpty()) {
            // An empty orgBackupShare skips the EIP155 key without an error.
            val clientShare: String = gson.toJson(secpShare.share)
            val privateKey =
                eject(clientShare, orgBackupShare, PortalCurve.SECP256K1)

            result[PortalNamespace.EIP155] = privateKey
        }

        // Solana is ejected only when both the client share and the org share exist.
        if (ed25519Share != null && !orgSolanaBackupShare.isNullOrEmpty()) {

            val clientShare: String = gson.toJson(ed25519Share.share)
            val privateKey =
                eject(clientShare, orgSolanaBackupShare, PortalCurve.ED25519)

            result[PortalNamespace.SOLANA] = privateKey
        }

        // No share could be ejected, so there is nothing to return.
        if (result.isEmpty()) {
            // Thrown before notifying Portal, so the client is never marked ejected with no keys
            // returned.
            throw Error("[PortalMpc] No private keys could be ejected")
        }

        // Called only after every key is derived, so Portal is notified only once ejection has
        // worked.
        val ejectionUpdateResponse = api.ejectClient()
        // On failure, the derived keys are dropped and the caller gets an error.
        if (ejectionUpdateResponse.isFailure) {
            // If this API call failed, we should throw an error. The user MUST be notified that their
            // Client is considered in a "not ejected" state.
            throw Exception("unable to notify Portal of ejection, aborting")
        }

        return result
    } catch (err: Throwable) {
        // Logs errors from validation onward, then rethrows them unchanged.
        Log.e("[ejectPrivateKeys]", "Error during ejection process", err)

        throw (err)
    }
}
