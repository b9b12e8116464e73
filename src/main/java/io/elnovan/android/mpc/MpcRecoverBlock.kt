/*
 * Restores a wallet's MPC signing shares from an encrypted backup and returns its EIP155 address.
 * recover first checks the MPC version and the shared in-progress flag on mpc, then settles on a
 * ciphertext (the caller's, or one fetched from the backend when the client's environment has
 * backup with Portal enabled). It reads the key from backup storage, decrypts, and splits the
 * result per curve. Each curve's signing share is recovered through mpc, merged into the keychain
 * and reported to the API as stored on the client, with progress told of each stage.
 */
package io.elnovan.android.mpc

import io.elnovan.android.PortalCurve
import io.elnovan.android.api.data.PortalMpcShareStatus
import io.elnovan.android.api.data.PortalMpcShareType
import io.elnovan.android.api.data.PortalSharePairStatus
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.mpc.data.MpcStatus
import io.elnovan.android.mpc.data.MpcStatuses
import io.elnovan.android.mpc.data.PortalMpcGeneratedShare
import io.elnovan.android.storage.mobile.PortalNamespace
import io.elnovan.android.utils.generateTraceId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * progress is invoked synchronously on the calling coroutine at every stage, ending with a Done
 * status flagged true.
 */
internal class MpcRecoverBlock(
    private val mpc: Mpc,
    private val cipherText: String?,
    private val backupMethod: BackupMethods,
    private val progress: (MpcStatus) -> Unit
) {

    suspend fun CoroutineScope.recover(): String {

        if (mpc.version != "v6") {
            throw PortalException.Mpc.MpcVersionNoLongerSupported("Recovery")
        }

        // This check sits before the try, so a rejected call never reaches the finally block and
        // leaves another operation's flag untouched.
        if (mpc.isWalletModificationInProgress) {
            throw PortalException.Mpc.WalletModificationAlreadyInProgress()
        }

        // One trace id ties together every API call made during this recovery.
        val reqId = generateTraceId()
        var clientCipherText = cipherText

        val client = mpc.api.getClient(reqId)
        val storage = mpc.getStorageMethod(backupMethod)
        // The flag is set only after getClient and the storage lookup succeed, so a failure there
        // leaves it unchanged.
        mpc.isWalletModificationInProgress = true
        mpc.metadata.reqId = reqId

        try {
            mpc.validate({ mpc.keychainValidation() }, "Keychain")

            /**
             * Step 1: Read share from backup storage
             * When backupWithPortalEnabled is true the clientCipherText stored in the backend
             * replaces the one provided
             */
            progress(MpcStatus(MpcStatuses.ReadingShare))

            // Fetch the ciphertext if backup with portal is enabled
            if (client.environment?.backupWithPortalEnabled == true) {
                var signingSharePairId = ""

                for (wallet in client.wallets) {
                    for (share in wallet.backupSharePairs) {
                        if (
                            share.status == PortalSharePairStatus.COMPLETED &&
                            share.backupMethod == backupMethod
                        ) {
                            signingSharePairId = share.id
                            // break leaves only the inner loop over one wallet's pairs, so a match
                            // in a later wallet replaces an earlier one.
                            break
                        }
                    }
                }

                if (signingSharePairId.isEmpty()) {
                    throw PortalException.Mpc.BackupShareNotFound(
                        backupMethod.method
                    )
                }

                // Overwrite the ciphertext that's provided with the one stored in the backend
                clientCipherText = mpc.api.getClientCipherText(signingSharePairId, reqId)
            }

            // The check covers both the caller's ciphertext and the one returned by the backend.
            if (clientCipherText.isNullOrEmpty()) {
                throw PortalException.Mpc.ClientCipherTextNotFound(
                    backupMethod.method
                )
            }

            // A null key from storage stops recovery before any decryption is attempted.
            val key = storage.read() ?: throw PortalException.Mpc.UnableToReadFromBackupStorage("key")

            /**
             * Step 2: Decrypt share from backup storage
             */
            progress(MpcStatus(MpcStatuses.DecryptingShare))

            val share: String = storage.decrypt(clientCipherText, key)

            /**
             * Step 3: Parse the shares from storage
             */
            progress(MpcStatus(MpcStatuses.ParsingShare))

            // This is a raw backup share, so we parse it to convert into a PortalMpc share

            val shares = mpc.formatShares(share)

            // The Ed25519 share is optional, while a missing SECP256K1 share aborts recovery.
            val backupEd25519Share = shares[PortalCurve.ED25519]
            val backupSecp256k1Share = shares[PortalCurve.SECP256K1]
                ?: throw PortalException.Mpc.UnableToReadShares("[PortalMpc] Unable to read SECP256K1 share from storage.")

            /**
             * Step 4: Recover signing shares
             *
             * 1. Recover the Ed25519 signing share (if the share exists)
             * 2. Recover the Secp256k1 signing share
             */

            val recoveredEd25519Share = backupEd25519Share
                ?.let {
                    mpc.recoverSigningShare(
                        curve = PortalCurve.ED25519,
                        backupShare = mpc.gson.toJson(backupEd25519Share.share),
                        backupMethod = backupMethod,
                        progress
                    )
                }

            // The deferred is awaited at once, so this runs after the Ed25519 recovery and not
            // alongside it.
            val recoveredSecp256k1Share = async {
                mpc.recoverSecp256k1Share(
                    secp256k1BackupShare = backupSecp256k1Share,
                    backupMethod = backupMethod,
                    progress = progress
                )
            }.await()

            /**
             * Step 5: Collect the signing share pair ids and merge the recovered shares
             * into the shares already stored
             */

            progress(MpcStatus(MpcStatuses.ParsingShare))

            // With an Ed25519 share the list is [ed25519 pair id, secp256k1 pair id]; otherwise it
            // holds only the secp256k1 id. A null pair id throws through the non-null assertion.
            val shareIds: MutableList<String> = when (recoveredEd25519Share != null) {
                true -> mutableListOf<String>().apply {
                    this.add(recoveredEd25519Share.share.signingSharePairId!!)
                    this.add(recoveredSecp256k1Share.share.signingSharePairId!!)
                }
                else -> mutableListOf(recoveredSecp256k1Share.share.signingSharePairId!!)
            }

            // Both a thrown error and a null result from getShares fall back to an empty map, so
            // recovery continues without earlier shares.
            val currentShares = runCatching { mpc.keychain.getShares() }.getOrDefault(mapOf())?.toMutableMap()
                ?: mutableMapOf()
            // Entries for other curves stay as stored, and only the recovered curves are
            // overwritten.
            val recoverResponse = currentShares.apply {
                if (recoveredEd25519Share != null) {
                    this[PortalCurve.ED25519] = recoveredEd25519Share
                }
                this[PortalCurve.SECP256K1] = recoveredSecp256k1Share
            }

            /**
             * Store the shares in the shares storage
             */
            progress(MpcStatus(MpcStatuses.StoringShare))

            // Shares are written before the server status update, so a failed update leaves the
            // new shares stored locally.
            mpc.keychain.storeShares(mpc.gson.toJson(recoverResponse))

            /**
             * Update clients to STORED_CLIENT
             */
            mpc.api.updateSharePairStatus(
                type = PortalMpcShareType.SIGNING,
                status = PortalMpcShareStatus.STORED_CLIENT,
                sharePairIds = shareIds,
                traceId = reqId,
            )

            /**
             * Refresh client and storage addresses
             */
            mpc.api.refreshClient(reqId)
            // Metadata is reloaded after refreshClient so getAddresses reflects the refreshed
            // client.
            mpc.keychain.loadMetadata()
            val addresses = mpc.keychain.getAddresses()

            progress(MpcStatus(MpcStatuses.Done, true))

            // A missing EIP155 address throws after the shares are already stored, and the finally
            // block still runs.
            return addresses[PortalNamespace.EIP155]
                ?: throw PortalException.Mpc.UnableToReadFromKeychain("EIP155 address")
        } finally {
            // Runs on success and on every failure inside the try, so later modifications are not
            // blocked.
            mpc.isWalletModificationInProgress = false
        }
    }
}
