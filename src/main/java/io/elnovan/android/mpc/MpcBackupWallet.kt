/*
 * Backs up the wallet's MPC key shares. The function reads the stored shares from the keychain and
 * generates backups for both curves in parallel. It then parses and checks the JSON results,
 * encrypts them together as one map through the chosen storage provider, and writes the encryption
 * key there. Next it reports share status to the API and, if the client's environment enables it,
 * uploads the cipher text for every share ID. The shared flag mpc.isWalletModificationInProgress
 * is set before any work and cleared on both success and failure, so only one backup or recovery
 * runs at a time.
 */
package io.elnovan.android.mpc

import com.google.gson.Gson

import io.elnovan.android.PortalCurve
import io.elnovan.android.api.data.PortalMpcShareStatus
import io.elnovan.android.api.data.PortalMpcShareType
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.mpc.data.BackupWalletResponse
import io.elnovan.android.mpc.data.MpcStatus
import io.elnovan.android.mpc.data.MpcStatuses
import io.elnovan.android.mpc.data.PortalMpcGenerateResult
import io.elnovan.android.utils.generateTraceId
import io.elnovan.android.utils.errors.isValidError
import io.elnovan.android.utils.events.MetricsEvents

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Encrypt and store the wallet's key shares using a user-chosen storage method. Generates backup shares
 * for all available key types (Ed25519, Secp256k1), encrypts them, writes the encryption key to the chosen storage,
 * stores the cipher text on the Portal backend when backup with Portal is enabled, and returns a [BackupWalletResponse]
 * with the cipher text, storage callback, share IDs, and trace ID.
 *
 * @param backupMethod The storage method to use.
 * @param progress Callback invoked with [MpcStatus] as the operation progresses.
 * @return [BackupWalletResponse] containing the cipher text, storage callback, share IDs, and trace ID.
 * @throws PortalException.Mpc.MpcVersionNoLongerSupported if the wallet version is not `v6`.
 * @throws PortalException.Mpc.WalletModificationAlreadyInProgress if a backup or recovery is already in progress.
 * @throws PortalException.Mpc.UnableToReadShares if shares cannot be read from the device keychain.
 * @throws PortalException.Mpc.MpcResultError if the MPC generate operation returns an error.
 * @throws IllegalArgumentException if the secp256k1 backup result contains no data.
 * @throws PortalException.Mpc.UnableToDeriveShareId if a backup share pair ID cannot be derived.
 * @throws PortalException.Mpc.BackendStorageFailed if the cipher text upload of a key fails for the Portal backend
 */
internal suspend fun CoroutineScope.backupOnIo(
    mpc: Mpc,
    backupMethod: BackupMethods,
    progress: ((MpcStatus) -> Unit)
): BackupWalletResponse {
    // Backup is only supported for MPC v6 clients
    if (mpc.version != "v6") {
        // The version is compared as an exact string, so any value other than v6 is rejected
        // before the in-progress flag is touched.
        throw PortalException.Mpc.MpcVersionNoLongerSupported("Backup")
    }

    // Check for modification in progress
    if (mpc.isWalletModificationInProgress) {
        // This is thrown before the flag is set, so a rejected call leaves the flag owned by the
        // operation already running.
        throw PortalException.Mpc.WalletModificationAlreadyInProgress()
    }
    // This one provider validates the method, encrypts the combined backup and stores the
    // encryption key. It is looked up before the flag is set, so an unconfigured
    // method leaves the flag clear.
    val storageProvider = mpc.getStorageMethod(backupMethod)
    // The flag is set outside the try block; from here on, success clears it just before returning
    // and the catch clears it on any throw.
    mpc.isWalletModificationInProgress = true

    // One trace ID serves as the metadata reqId, goes to every API call and is returned, so all
    // requests of this backup share it.
    val reqId = generateTraceId()

    try {
        // Validation runs inside the try block, so a failing check still releases the in-progress
        // flag.
        mpc.validate({ mpc.backupValidation(storageProvider) }, backupMethod.method)

        // Status - Reading shares for MPC
        progress(MpcStatus(MpcStatuses.ReadingShare, false))
        // A null map from the keychain is treated as unreadable storage.
        val shares = mpc.keychain.getShares() ?: throw PortalException.Mpc.UnableToReadShares(
            "[PortalMpc] Unable to read shares from storage."
        )
        // The Ed25519 share may be absent, but the SECP256K1 share is required.
        val ed25519Share = shares[PortalCurve.ED25519]
        val secp256k1Share = shares[PortalCurve.SECP256K1] ?: throw PortalException.Mpc.UnableToReadShares(
            "[PortalMpc] Unable to read SECP256K1 share from storage."
        )

        // Set the backup method used
        mpc.metadata.backupMethod = backupMethod.method

        // Set the trace id as the request id
        mpc.metadata.reqId = reqId
        // The metadata is serialized after backupMethod and reqId are set, so both generate calls
        // receive them.
        val metadataString = mpc.metadata.toJsonString()

        // Status - Generating shares
        progress(MpcStatus(MpcStatuses.GeneratingShare, false))

        // Initiate both backups in parallel
        val ed25519BackupDeferred = async {
            // With no Ed25519 share this deferred yields null, and every later step then builds
            // single-curve results.
            ed25519Share?.let {
                mpc.runEd25519Backup(it, metadataString)
            }
        }
        val secp256k1BackupDeferred = async {
            mpc.runSecp256k1Backup(secp256k1Share, metadataString)
        }

        // Await both backups to complete
        val ed25519Backup = ed25519BackupDeferred.await()
        // An exception from either generate call is rethrown by its await and reaches the outer
        // catch.
        val secp256k1Backup = secp256k1BackupDeferred.await()

        // Status - Parsing share
        progress(MpcStatus(MpcStatuses.ParsingShare, false))
        val ed25519BackupResult = ed25519Backup?.let { Gson().fromJson(it, PortalMpcGenerateResult::class.java) }
        // The SECP256K1 result is parsed even when the Ed25519 share is missing.
        val secp256k1BackupResult = Gson().fromJson(secp256k1Backup, PortalMpcGenerateResult::class.java)

        // SECP256K1 errors are checked before Ed25519 errors, so when both fail, the SECP256K1
        // error is the one thrown.
        if (
            isValidError(secp256k1BackupResult.error)
        ) {
            throw PortalException.Mpc.MpcResultError(secp256k1BackupResult.error)
        }
        // This throws IllegalArgumentException when the SECP256K1 result has no data.
        requireNotNull(secp256k1BackupResult.data)
        if (
            ed25519BackupResult != null && isValidError(ed25519BackupResult.error)
        ) {
            throw PortalException.Mpc.MpcResultError(ed25519BackupResult.error)
        }
        // A missing pair ID and an empty one are both treated as a failure to derive the share ID.
        val backupIdFromSecp256k1 = secp256k1BackupResult.data.share.backupSharePairId ?: ""
        if (backupIdFromSecp256k1.isEmpty()) {
            throw PortalException.Mpc.UnableToDeriveShareId(
                shareType = "backup",
                curve = "secp256k1"
            )
        }
        if (ed25519BackupResult != null) {
            val backupIdFromEd25519 = ed25519BackupResult.data?.share?.backupSharePairId ?: ""
            if (backupIdFromEd25519.isEmpty()) {
                throw PortalException.Mpc.UnableToDeriveShareId(
                    shareType = "backup",
                    curve = "ed25519"
                )
            }
        }
        // Ed25519 comes first. With both shares the list holds two IDs, and with only SECP256K1 it
        // holds one. The checks above already rejected missing IDs, so the non-null assertions
        // hold.
        val shareIds = if (ed25519BackupResult != null) {
            listOf(ed25519BackupResult.data!!.share.backupSharePairId!!, secp256k1BackupResult.data.share.backupSharePairId!!)
        } else {
            listOf(secp256k1BackupResult.data.share.backupSharePairId!!)
        }
        // The whole curve-keyed map is serialized into one JSON string and encrypted once, so a
        // single cipher text and key cover every curve.
        val backupResponse = if (ed25519BackupResult != null) {
            mutableMapOf(
                PortalCurve.ED25519 to ed25519BackupResult.data!!,
                PortalCurve.SECP256K1 to secp256k1BackupResult.data
            )
        } else {
            mutableMapOf(
                PortalCurve.SECP256K1 to secp256k1BackupResult.data
            )
        }

        // Status - Encrypting share
        progress(MpcStatus(MpcStatuses.EncryptingShare, false))
        val encryptedCloudResult =
            storageProvider.encrypt(mpc.gson.toJson(backupResponse))

        // Status - writing to storage
        progress(MpcStatus(MpcStatuses.StoringShare, false))
        // Write the encryption key to the storage
        val encryptionKey = encryptedCloudResult.key
        // Only the key goes to the storage provider; the cipher text is returned to the caller and
        // may be uploaded below.
        storageProvider.write(encryptionKey)

        // Update shares status [ CLIENT ]
        mpc.api.updateSharePairStatus(
            type = PortalMpcShareType.BACKUP,
            status = PortalMpcShareStatus.STORED_CLIENT_BACKUP_SHARE_KEY,
            sharePairIds = shareIds,
            traceId = reqId
        )

        // Only update shares status and store client share if client is backed up with portal
        val clientResponse = mpc.api.getClient(reqId)
        // The comparison with true treats a null environment or flag as disabled, which skips both
        // the upload and the second status update.
        if (clientResponse.environment?.backupWithPortalEnabled == true) {

            // Store client shares on Portal's backend
            val storeClientShareDeferrals = shareIds.map { shareId ->
                async {
                    // Every share ID is uploaded concurrently with the same cipher text.
                    mpc.storeClientShare(shareId, encryptedCloudResult, reqId)
                }
            }
            // Any false result fails the whole backup. For example, with two IDs and one false,
            // BackendStorageFailed is thrown after both uploads finish.
            val allShareIdsStored = storeClientShareDeferrals.awaitAll().all { it }
            if (!allShareIdsStored) {
                throw PortalException.Mpc.BackendStorageFailed(
                    "[PortalMpc] Unable to store client cipherText on Portal's backend."
                )
            }
            // Update shares status [ CLIENT ]
            mpc.api.updateSharePairStatus(
                type = PortalMpcShareType.BACKUP,
                status = PortalMpcShareStatus.STORED_CLIENT_BACKUP_SHARE,
                sharePairIds = shareIds,
                traceId = reqId
            )
        }

        // Refresh the client
        mpc.api.refreshClient(reqId)

        // Reload the metadata storage
        mpc.keychain.loadMetadata()

        // Metrics failures are swallowed, so they never turn a completed backup into an error.
        try {
            mpc.api.identify()
            mpc.api.track(MetricsEvents.WalletBackedUp.eventName)
        } catch (e: Throwable) {
            // Ignore errors from metrics
        }

        // Status - Done
        progress(MpcStatus(MpcStatuses.Done, true))
        // The flag is cleared before returning; backupRecovery runs only when the caller invokes
        // the storageCallback after storing the cipher text.
        mpc.isWalletModificationInProgress = false

        return BackupWalletResponse(
            cipherText = encryptedCloudResult.cipherText,
            storageCallback = { mpc.backupRecovery(backupMethod, reqId) },
            shareIds = shareIds,
            traceId = reqId,
        )
    } catch (e: Throwable) {
        // Any Throwable, including coroutine cancellation, releases the flag and is then rethrown
        // unchanged.
        mpc.isWalletModificationInProgress = false
        throw e
    }
}
