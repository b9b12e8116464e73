/*
 * Backs up an MPC wallet's key shares. It reads a required SECP256K1 share and an optional ED25519
 * share from the keychain, runs both backups concurrently, then parses and checks their JSON
 * results. It then encrypts the combined shares and writes the key through the chosen storage
 * method. The shared flag isWalletModificationInProgress is set before the work and cleared on
 * success and on failure, so a second call fails while one is running. Share status on the server
 * is updated after the key is written, and again after the cipher text is stored on the backend,
 * when that is enabled.
 */
package io.elnovan.android.mpc

import com.google.gson.Gson
import io.elnovan.android.PortalCurve
import io.elnovan.android.api.data.PortalMpcShareStatus
import io.elnovan.android.api.data.PortalMpcShareType
import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.mpc.data.BackupWalletResponse
import io.elnovan.android.mpc.data.MpcStatus
import io.elnovan.android.mpc.data.MpcStatuses
import io.elnovan.android.mpc.data.PortalMpcGenerateResult
import io.elnovan.android.mpc.data.PortalMpcGeneratedShare
import io.elnovan.android.utils.errors.MpcError
import io.elnovan.android.utils.errors.isValidError
import io.elnovan.android.utils.events.MetricsEvents
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Progress reports arrive in this order: ReadingShare, GeneratingShare, ParsingShare,
 * EncryptingShare, StoringShare, Done. Only Done carries true. The result holds the cipher text
 * and a callback that runs storeBackupShareAndLoadMetadata with the same method.
 */
internal suspend fun Mpc.backupWallet(
  backupMethod: BackupMethods,
  progress: (MpcStatus) -> Unit
): BackupWalletResponse = coroutineScope {
  // Any version other than "v6" fails here, before the guard flag is touched, so the flag is left
  // as it was.
  if (version != "v6") {
    throw Error("[PortalMpc] Backup is no longer supported for this version of MPC. Please use `version = v6`.")
  }

  // Prevent a modification during progress of a wallet modification
  if (isWalletModificationInProgress) {
    throw Error("[PortalMpc] A wallet modification operation is already in progress.")
  }
  // This is set before the try block, so every later exit clears it: success at the end, failure
  // in the catch.
  isWalletModificationInProgress = true

  // Instantiate storage method
  val storage = getStorageMethod(backupMethod)

  try {
    // Validate and throw
    validate({ storage.validateOperations() }, backupMethod.method)

    progress(MpcStatus(MpcStatuses.ReadingShare, false))
    val shares = keychain.getShares()
      ?: throw Error("[PortalMpc] Unable to read shares from storage.")
    // The ED25519 share is optional; when it is missing, its backup result is null and its parse
    // and check steps are skipped.
    val ed25519Share: PortalMpcGeneratedShare? = shares[PortalCurve.ED25519]

    val secp256k1Share: PortalMpcGeneratedShare = shares[PortalCurve.SECP256K1]
        ?: throw Error("[PortalMpc] Unable to read SECP256K1 share from storage.")

    // The method is stored in metadata before serialising, so both backups receive it.
    metadata.backupMethod = backupMethod.method
    val metadataString = metadata.toJsonString()

    progress(MpcStatus(MpcStatuses.GeneratingShare, false))
    // Both backups run concurrently
    val ed25519Deferred = async { runEd25519Backup(ed25519Share, metadataString) }
    val secp256k1Deferred = async { runSecp256k1Backup(secp256k1Share, metadataString) }
    // Awaiting ED25519 first does not stop SECP256K1 from running. If either one throws,
    // coroutineScope cancels the other and the error reaches the catch.
    val ed25519ShareResult: String? = ed25519Deferred.await()
    val secp256k1ShareResult: String = secp256k1Deferred.await()

      progress(MpcStatus(MpcStatuses.ParsingShare, false))
    val ed25519Result: PortalMpcGenerateResult? = if (ed25519ShareResult != null) {
      Gson().fromJson(ed25519ShareResult, PortalMpcGenerateResult::class.java)
    } else {
      null
    }
    val secp256k1Result: PortalMpcGenerateResult = Gson()
      .fromJson(secp256k1ShareResult, PortalMpcGenerateResult::class.java)

    // Throw an error from the result if there exists the presence of an error
    if (secp256k1Result.error.isValidError()) {
      throw MpcError(secp256k1Result.error)
    }

    // requireNotNull smart-casts data, so later lines use secp256k1Result.data without !!.
    requireNotNull(secp256k1Result.data)
    ed25519Result?.let { if (it.error.isValidError()) throw MpcError(it.error) }

    // Retrieve share ID from within the generated share
    val shareId: String = secp256k1Result.data.share.backupSharePairId ?: ""
    // A null pair ID becomes "", so a missing ID and an empty ID fail the same way.
    if (shareId.isEmpty()) {
      throw Error("[PortalMpc] Unable to derive secp256k1 share ID from generated share.")
    }
    // Retrieve share ID from within the generated share
    ed25519Result?.let { 
      if (it.data?.share?.backupSharePairId.isNullOrEmpty()) {
        throw Error("[PortalMpc] Unable to derive ed25519 share ID from generated share.")
      }
    }
    // IDs are listed ED25519 first, e.g. ["a","b"]; with no ED25519 result the list is ["b"]. The
    // checks above make the !! calls non-null.
    val shareIds: List<String> = ed25519Result?.let { 
      listOf(it.data?.share?.backupSharePairId!!, secp256k1Result.data.share.backupSharePairId!!)
    } ?: listOf(secp256k1Result.data.share.backupSharePairId!!)

    val backupResponse: MutableMap<PortalCurve, PortalMpcGeneratedShare> = ed25519Result?.let {
      mutableMapOf(
        PortalCurve.ED25519 to it.data!!,
        PortalCurve.SECP256K1 to secp256k1Result.data
      )
    } ?: mutableMapOf(PortalCurve.SECP256K1 to secp256k1Result.data)

    progress(MpcStatus(MpcStatuses.EncryptingShare, false))
    // Instantiate and start the encryption operation
    val encryptedData = storage.encrypt(gson.toJson(backupResponse))

    progress(MpcStatus(MpcStatuses.StoringShare, false))
    // Only the encryption key is written to storage; the cipher text goes back to the caller and,
    // optionally, to the backend.
    storage.write(encryptedData.key)

    api.updateSharePairStatus(
      PortalMpcShareType.BACKUP,
      PortalMpcShareStatus.STORED_CLIENT_BACKUP_SHARE_KEY,
      shareIds
    )

    // Backup cipherText on Portal's backend
    if (api.getClient().environment?.backupWithPortalEnabled == true) {
      // Every share ID stores the same encrypted data concurrently. All of them must return true,
      // so one false out of two fails the backup.
      val backupWithPortalResult = shareIds.map { id ->
        async {
          storeCipherText(id, encryptedData)
        }
      }.awaitAll().all { it }

      if (backupWithPortalResult) {
        api.updateSharePairStatus(
          PortalMpcShareType.BACKUP,
          PortalMpcShareStatus.STORED_CLIENT_BACKUP_SHARE,
          shareIds
        )
      } else {
        // Exception handling for if backing up the cipherText on Portal's backend fails
        throw Error("[PortalMpc] Unable to store client cipherText on Portal's backend.")
      }
    }
    api.refreshClient()
    keychain.loadMetadata()

    // Track backup event
    try {
      // Failures from identify or track are swallowed, so metrics cannot fail a backup that has
      // already completed.
      api.identify()
      api.track(MetricsEvents.WalletBackedUp.eventName)
    } catch (error: Throwable) {
      // do nothing
    }

    // Progress return with final state and clear the wallet modification operation in progress
    progress(MpcStatus(MpcStatuses.Done, true))
    isWalletModificationInProgress = false

    // Return the backup data
    return@coroutineScope BackupWalletResponse(
      cipherText = encryptedData.cipherText,
      { storeBackupShareAndLoadMetadata(backupMethod) }
    )
  } catch (err: Throwable) {
    // Clears the guard on any failure, including cancellation, then rethrows the original error.
    isWalletModificationInProgress = false
    throw err
  }
}
