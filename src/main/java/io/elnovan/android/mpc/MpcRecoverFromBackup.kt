/*
 * Restores a wallet's client signing shares from an encrypted backup and stores them on the
 * device. It starts from the caller's ciphertext, or from one fetched through the API when the
 * client's environment enables backup with Portal. It reads a key from the storage chosen for the
 * backup method, decrypts the data, splits it by curve and recovers a signing share for each curve
 * through recoverSigningShare. The shares are then merged into the keychain, the API is told they
 * are stored, and the client and metadata are refreshed before the EIP155 address is returned. The
 * shared isWalletModificationInProgress flag blocks a second modification while one runs.
 */
package io.elnovan.android.mpc

import io.elnovan.android.PortalCurve
import io.elnovan.android.api.data.PortalMpcShareStatus
import io.elnovan.android.api.data.PortalMpcShareType
import io.elnovan.android.api.data.PortalSharePairStatus
import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.mpc.data.MpcStatus
import io.elnovan.android.mpc.data.MpcStatuses
import io.elnovan.android.mpc.data.PortalMpcGeneratedShare
import io.elnovan.android.storage.mobile.PortalNamespace
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Recovers this client's portion of a signing wallet share using a client backup share.
 *
 * Only available for MPC version v6
 * Refreshes the client at the end of execution
 */
internal suspend fun Mpc.recoverFromBackup(
    cipherText: String,
    backupMethod: BackupMethods,
    progress: (MpcStatus) -> Unit
): String {
    // Any version other than exactly "v6" is rejected before the flag is raised or the API is
    // called.
    if (version != "v6") {
        throw Error("[PortalMpc] Recovery is no longer supported for this version of MPC. Please use `version = v6`.")
    }

    if (isWalletModificationInProgress) {
        throw Error("[PortalMpc] A wallet modification operation is already in progress.")
    }
    // Nullable because the API lookup below may replace the caller's value with a null or empty
    // one, which the check after that block rejects.
    var clientCipherText: String? = cipherText
    val client = api.getClient()

    // Raised only after getClient returns, so a failure there leaves the flag untouched; from here
    // on the finally block lowers it.
    isWalletModificationInProgress = true
    val storage = getStorageMethod(backupMethod)

    try {
        // Validate Keychain
        validate({ keychainValidation() }, "Keychain")

        // 1. Read cloud share from backup provider.
        progress(MpcStatus(status = MpcStatuses.ReadingShare))

        // When this is true, the passed cipherText is replaced by the one stored for the matching
        // backup share pair.
        if (client.environment?.backupWithPortalEnabled == true) {
            var backupSharePairId = ""

            // Only COMPLETED pairs for the same backup method count; the break leaves just the
            // inner loop, so a match in a later wallet replaces one found earlier.
            for (wallet in client.wallets) {
                for (backupSharePair in wallet.backupSharePairs) {
                    if (backupSharePair.status == PortalSharePairStatus.COMPLETED &&
                        backupSharePair.backupMethod == backupMethod
                    ) {
                        backupSharePairId = backupSharePair.id
                        break
                    }
                }
            }

            if (backupSharePairId.isEmpty()) {
                throw Error("[PortalMpc] No backup share found for backup method: $backupMethod")
            }

            clientCipherText = api.getClientCipherText(backupSharePairId)
        }

        if (clientCipherText.isNullOrEmpty()) {
            throw Error("[PortalMpc] No client cipherText found for backup method: $backupMethod")
        }

        // 2. Read the encryption key from the backup storage.
        val key = storage.read() ?: throw Error("[PortalMpc] Could not read key from storage.")

        // 3. Decrypt the backup shares using the key.
        progress(MpcStatus(status = MpcStatuses.DecryptingShare))
        val decryptedShareData: String = storage.decrypt(clientCipherText, key)

        // 4. Derive SECP256K1 share and ED25519 share if it exists
        progress(MpcStatus(status = MpcStatuses.ParsingShare))
        // ED25519 is optional in the resulting map, but SECP256K1 must be present.
        val formattedShares: Map<PortalCurve, PortalMpcGeneratedShare> = formatShares(decryptedShareData)

        val ed25519RecoverySharePair = formattedShares[PortalCurve.ED25519]
        val secp256k1Share =
            formattedShares[PortalCurve.SECP256K1]
                ?: throw Error("[PortalMpc] Unable to read SECP256K1 share from storage.")

        // ED25519 recovery finishes before the SECP256K1 job starts, and both report through the
        // same progress callback.
        val recoveredEd25519Share = ed25519RecoverySharePair?.let {
            this.recoverSigningShare(
                curve = PortalCurve.ED25519,
                backupShare = gson.toJson(it.share),
                backupMethod = backupMethod,
                progress = progress
            )
        }

        // Recover the SECP256K1 share in an async job
        return coroutineScope {
            val secpJob = async {
                this@recoverFromBackup.recoverSigningShare(
                    curve = PortalCurve.SECP256K1,
                    backupShare = gson.toJson(secp256k1Share.share),
                    backupMethod = backupMethod,
                    progress = progress
                )
            }

            // Awaiting rethrows any failure from the job, which ends recovery before anything is
            // stored.
            val recoveredSecp256k1Share: PortalMpcGeneratedShare = secpJob.await()

            progress(MpcStatus(status = MpcStatuses.ParsingShare))
            // A recovered share without a signingSharePairId throws here.
            val shareIds =
                if (recoveredEd25519Share == null) {
                    listOf(recoveredSecp256k1Share.share.signingSharePairId!!)
                } else {
                    listOf(
                        recoveredEd25519Share.share.signingSharePairId!!,
                        recoveredSecp256k1Share.share.signingSharePairId!!
                    )
                }

            // A failed read counts as an empty store, so existing shares for curves not recovered
            // now are kept.
            val storedShares = runCatching { keychain.getShares() }.getOrNull()
            val shares =
                if (storedShares.isNullOrEmpty())
                    mutableMapOf()
                else
                    storedShares.toMutableMap()
            if (recoveredEd25519Share != null) {
                shares[PortalCurve.ED25519] = recoveredEd25519Share
            }
            shares[PortalCurve.SECP256K1] = recoveredSecp256k1Share

            // 5. Store new signing key share in storage.
            progress(MpcStatus(status = MpcStatuses.StoringShare))
            // Shares are written locally before the API marks them STORED_CLIENT.
            keychain.storeShares(gson.toJson(shares))
            api.updateSharePairStatus(
                PortalMpcShareType.SIGNING,
                PortalMpcShareStatus.STORED_CLIENT,
                shareIds)
            // Refreshing the client and reloading metadata lets getAddresses return the recovered
            // wallet's addresses.
            api.refreshClient()
            keychain.loadMetadata()
            val addresses = keychain.getAddresses()
            progress(MpcStatus(status = MpcStatuses.Done, isDone = true))

            isWalletModificationInProgress = false

            // A missing EIP155 address throws even though the shares are already stored.
            return@coroutineScope addresses[PortalNamespace.EIP155]
                ?: throw Error("[PortalMpc] Unable to read EIP155 address from storage.")
        }
    } finally {
        // Runs on success and on every thrown error, so later calls are not blocked.
        isWalletModificationInProgress = false // Always reset
    }
}
