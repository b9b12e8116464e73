/*
 * Coordinates an MPC wallet: it generates signing shares for the SECP256K1 and ED25519 curves
 * through the native PortalMobileMpc binary or the API, decodes and formats shares, ejects private
 * keys, and adds a Solana wallet next to an existing EIP155 one. The public suspend entry points
 * switch to Dispatchers.IO and delegate to matching OnIo functions. Backup adapters live in a map
 * keyed by BackupMethods, so registerBackupMethod must run before the configure functions,
 * setPassword or getStorageMethod can find them. Native and API results are JSON strings, parsed
 * with one shared Gson, and their error field is checked before any data is used. The metadata
 * object and the wallet-modification flag are mutable state shared across calls.
 */
package io.elnovan.android.mpc

import android.util.Base64
import com.google.android.gms.auth.UserRecoverableAuthException
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import io.elnovan.android.PortalCurve
import io.elnovan.android.api.Api
import io.elnovan.android.api.data.PortalMpcShareStatus
import io.elnovan.android.api.data.PortalMpcShareType
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.mpc.data.BackupWalletResponse
import io.elnovan.android.mpc.data.EjectResult
import io.elnovan.android.mpc.data.FeatureFlags
import io.elnovan.android.mpc.data.FormatSharesResponse
import io.elnovan.android.mpc.data.MpcMetadata
import io.elnovan.android.mpc.data.MpcShare
import io.elnovan.android.mpc.data.MpcStatus
import io.elnovan.android.mpc.data.MpcStatuses
import io.elnovan.android.mpc.data.PortalMpcGenerateResult
import io.elnovan.android.mpc.data.PortalMpcGeneratedShare
import io.elnovan.android.mpc.data.ShareData
import io.elnovan.android.storage.CloudStorageAdapter
import io.elnovan.android.storage.MobileStorageAdapter
import io.elnovan.android.storage.cloud.google.GoogleStorage
import io.elnovan.android.storage.cloud.google.data.GDriveConfiguration
import io.elnovan.android.storage.cloud.passkey.PasskeyStorage
import io.elnovan.android.storage.cloud.password.PasswordStorage
import io.elnovan.android.storage.mobile.PortalNamespace
import io.elnovan.android.utils.PortalLogger
import io.elnovan.android.utils.generateTraceId
import io.elnovan.android.utils.errors.isValidError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * The apiHost parameter is only a constructor parameter and becomes the property of the same name,
 * with a scheme added. The version value is also sent to the MPC layer as mpcHost inside metadata.
 */
open class Mpc(
    internal var api: Api,
    internal var apiKey: String,
    internal var keychain: MobileStorageAdapter,
    internal val mpc: PortalMobileMpc,
    apiHost: String = "api.mpc-wallet.example",
    internal var featureFlags: FeatureFlags? = null,
    internal var host: String = "mpc.mpc-wallet.example",
    internal var version: String = "v6",
) {

    companion object {
        private val TAG = Mpc::class.simpleName

        /**
         * The safe cast yields null for any other exception type, and a null status code is never
         * in the range. So a 503 HttpRequestFailed returns true, while a 404 or an IOException
         * returns false.
         */
        fun isRetryableServerError(error: Throwable): Boolean {
            return (error as? PortalException.Api.HttpRequestFailed)?.statusCode in 500..599
        }
    }

    /**
     * This initializer reads the constructor parameter of the same name. An apiHost that starts
     * with the emulator loopback prefix gets plain http, and every other host gets https.
     */
    internal var apiHost: String = if (apiHost.startsWith("10.0.2.2")) "http://$apiHost" else "https://$apiHost"
    /**
     * Holds at most one adapter per method. The configure functions and setPassword act only when
     * an adapter of the expected concrete type is registered here, and otherwise do nothing.
     */
    private var backupOptions: MutableMap<BackupMethods, CloudStorageAdapter> = mutableMapOf()
    internal val gson: Gson = Gson()
    /**
     * Set by generateSolanaWallet just before it starts creating shares. It is cleared on success
     * and also on failure by the Result handler, so a second call made while the first is still
     * running gets WalletModificationAlreadyInProgress.
     */
    internal var isWalletModificationInProgress: Boolean = false
    /**
     * multiBackupEnabled stays null when no featureFlags are given. The backupMethod and reqId
     * fields are overwritten for each operation before toJsonString is sent to share generation.
     */
    internal var metadata =
        MpcMetadata(
            null,
            clientPlatformVersion = "9.1.0",
            isMultiBackupEnabled = featureFlags?.isMultiBackupEnabled,
            mpcServerVersion = version,
        )

    /**
     * Does nothing when no Gdrive adapter is registered or when the registered adapter is not a
     * GoogleStorage.
     */
    fun configureGoogleStorage(config: GDriveConfiguration) {
        (backupOptions[BackupMethods.Gdrive] as? GoogleStorage)?.setup(config)
    }

    /**
     * Does nothing unless the Passkey entry is a PasskeyStorage. The webAuthnHost default applies
     * only when the caller omits it.
     */
    fun configurePasskeyStorage(
        relyingPartyId: String,
        relyingPartyOrigins: List<String>,
        webAuthnHost: String = "https://backup.web.mpc-wallet.example",
    ) {
        (backupOptions[BackupMethods.Passkey] as? PasskeyStorage)?.configurePasskey(
            relyingPartyId,
            relyingPartyOrigins,
            webAuthnHost,
        )
    }

    /**
     * Returns null for an unregistered method, whereas getStorageMethod throws in that case.
     */
    fun getBackupStorage(method: BackupMethods): CloudStorageAdapter? {
        return this.backupOptions[method]
    }

    /**
     * Register a backup method to be used when backing up the Portal instance.
     */
    fun registerBackupMethod(
        method: BackupMethods,
        storage: CloudStorageAdapter,
    ) {
        // remove the previous value associated with the `key`
        if (this.backupOptions.containsKey(method)) {
            this.backupOptions.remove(method)
        }

        // add the new value to the storage
        this.backupOptions[method] = storage
    }

    /**
     * Sets the password to be used with password backups. **Warning:** Make sure to store this password in a safe
     * manner.
     *
     * @param password User facing password provided by the partner
     */
    fun setPassword(password: String) {
        (backupOptions[BackupMethods.Password] as? PasswordStorage)?.password = password
    }

    /**
     * Generates mpc signing shares for all supported networks.
     *
     * This method will:
     * 1) Generate new mpc shares
     * 2) Store those shares in the keychain
     * 3) Return a map of addresses per supported network
     *
     * @param progress An optional callback that emits the progress of mpc share generation.
     */
    open suspend fun generateWallets(progress: (MpcStatus) -> Unit = {}): Map<PortalNamespace, String> =
        withContext(Dispatchers.IO) {
            // Delegates the whole flow to GenerateWalletsTask, so the caller's progress callback
            // is invoked on an IO thread.
            GenerateWalletsTask(this@Mpc, progress)()
        }

    /**
     * coroutineScope ties both async jobs to this call: if one share generation throws, the other
     * is cancelled and the exception propagates. Set emitGeneratingShare to false when the caller
     * has already reported GeneratingShare itself.
     */
    internal suspend fun generateSigningSharesViaBinary(
        metadataString: String,
        progress: (MpcStatus) -> Unit,
        emitGeneratingShare: Boolean = true,
    ): MutableMap<PortalCurve, PortalMpcGeneratedShare> =
        coroutineScope {
            if (emitGeneratingShare) {
                progress(MpcStatus(MpcStatuses.GeneratingShare, false))
            }

            // Generate the signing shares of both curves concurrently.
            val secp256k1Share = async { getSigningShare(PortalCurve.SECP256K1, metadataString) }
            // Both curves run at the same time, because getSigningShare moves each one to
            // Dispatchers.IO.
            val ed25519Share = async { getSigningShare(PortalCurve.ED25519, metadataString) }
            // The awaits happen one after the other, so parsing starts only after the SECP256K1
            // job finishes. The ED25519 job may already be done by then.
            val secp256k1Result = gson.fromJson(secp256k1Share.await(), PortalMpcGenerateResult::class.java)
            val ed25519Result = gson.fromJson(ed25519Share.await(), PortalMpcGenerateResult::class.java)

            progress(MpcStatus(MpcStatuses.ParsingShare, false))

            // SECP256K1 is checked first, so when both results carry errors, only the SECP256K1
            // error is thrown.
            listOf(secp256k1Result, ed25519Result).forEach { result ->
                if (isValidError(result.error)) {
                    throw PortalException.Mpc.MpcResultError(result.error)
                }
            }

            // requireNotNull throws IllegalArgumentException when a result reports no error but
            // still has no data.
            mutableMapOf(
                PortalCurve.ED25519 to requireNotNull(ed25519Result.data),
                PortalCurve.SECP256K1 to requireNotNull(secp256k1Result.data),
            )
        }

    internal suspend fun generateSigningSharesViaApi(
        metadataString: String,
        progress: (MpcStatus) -> Unit,
    ): MutableMap<PortalCurve, PortalMpcGeneratedShare> {
        // Emits the same GeneratingShare and ParsingShare steps as the binary path, so progress
        // listeners see one sequence whichever source is used.
        progress(MpcStatus(MpcStatuses.GeneratingShare, false))
        val response = api.generatePreGeneratedShares(metadataString)
        progress(MpcStatus(MpcStatuses.ParsingShare, false))

        // An error response throws before either curve is examined. A success that lacks either
        // curve fails with ShareFormattingError rather than returning a partial map.
        if (!isValidError(response.error)) {
            val secp256k1ShareData =
                response.secp256k1
                    ?: throw PortalException.Mpc.ShareFormattingError(
                        "[PortalMpc] Missing SECP256K1 share in pre-generated wallet response.",
                    )
            val ed25519ShareData =
                response.ed25519
                    ?: throw PortalException.Mpc.ShareFormattingError(
                        "[PortalMpc] Missing ED25519 share in pre-generated wallet response.",
                    )

            return mutableMapOf(
                PortalCurve.ED25519 to makeGeneratedShare(ed25519ShareData, PortalCurve.ED25519),
                PortalCurve.SECP256K1 to makeGeneratedShare(secp256k1ShareData, PortalCurve.SECP256K1),
            )
        } else {
            throw PortalException.Mpc.MpcResultError(response.error)
        }
    }

    /**
     * Each share arrives as base64 text. It is decoded to UTF-8 JSON, parsed into MpcShare, and
     * then its signingSharePairId becomes the id of the generated share.
     */
    private fun makeGeneratedShare(
        shareData: ShareData,
        curve: PortalCurve,
    ): PortalMpcGeneratedShare {
        val shareBytes = decodeStandardBase64(shareData.share)
        val share =
            try {
                gson.fromJson(String(shareBytes, Charsets.UTF_8), MpcShare::class.java)
            } catch (err: JsonSyntaxException) {
                throw PortalException.Mpc.ShareFormattingError("[PortalMpc] Unable to parse pre-generated share JSON.", err)
            } ?: throw PortalException.Mpc.ShareFormattingError("[PortalMpc] Pre-generated share JSON decoded to null.")

        val id = share.signingSharePairId
        // An empty or missing pair id is rejected and the curve name is reported, because the id
        // is needed later to track the share pair.
        if (id.isNullOrEmpty()) {
            throw PortalException.Mpc.UnableToDeriveShareId("signing", curve.name)
        }
        return PortalMpcGeneratedShare(id = id, share = share)
    }

    /**
     * Accepts unpadded standard base64 and restores the padding before decoding.
     */
    private fun decodeStandardBase64(value: String): ByteArray {
        val remainder = value.length % 4
        // A length of 4n+1 cannot be valid base64, because one trailing character carries only 6
        // bits, so it is rejected before padding.
        if (remainder == 1) {
            throw PortalException.Mpc.ShareFormattingError(
                "[PortalMpc] Invalid base64 share encoding: input length is not valid for standard base64.",
            )
        }

        // Example: a 10-character input has remainder 2 and gets "==" to reach 12 characters, and
        // remainder 3 gets a single "=".
        val paddedInput =
            if (remainder > 0) {
                value + "=".repeat(4 - remainder)
            } else {
                value
            }

        return try {
            // Android Base64.decode throws IllegalArgumentException on bad padding or characters,
            // and that is rewrapped as ShareFormattingError with the cause kept.
            Base64.decode(paddedInput, Base64.NO_WRAP)
                ?: throw PortalException.Mpc.ShareFormattingError("[PortalMpc] Unable to decode base64 share.")
        } catch (err: IllegalArgumentException) {
            throw PortalException.Mpc.ShareFormattingError("[PortalMpc] Unable to decode base64 share.", err)
        }
    }

    /**
     * Backs up the user's shares of all supported networks with the given backup method.
     *
     * @param backupMethod The method to backup the shares
     * @param progress Optional progress callback
     */
    open suspend fun backup(
        backupMethod: BackupMethods = BackupMethods.Gdrive,
        progress: (MpcStatus) -> Unit = {},
    ): BackupWalletResponse =
        withContext(Dispatchers.IO) {
            // Runs the backup on Dispatchers.IO through backupOnIo.
            backupOnIo(this@Mpc, backupMethod, progress)
        }

    /**
     * Recover the user shares, enabling signing.
     *
     * @param cipherText Optional backup ciphertext
     * @param backupMethod Method used to backup the shares
     * @param progress Optional progress callback
     */
    open suspend fun recover(
        cipherText: String? = null,
        backupMethod: BackupMethods = BackupMethods.Gdrive,
        progress: (MpcStatus) -> Unit = {},
    ): String =
        withContext(Dispatchers.IO) {
            // A null cipherText is passed through unchanged to MpcRecoverBlock.
            with(MpcRecoverBlock(this@Mpc, cipherText, backupMethod, progress)) { this@withContext.recover() }
        }

    /**
     * Ejects the private key of the wallet using its backup shares.
     *
     * @param clientBackupCiphertext Optional client backup ciphertext
     * @param orgBackupShare Optional organization backup share
     * @param backupMethod Backup method that was used when [backup] was called
     */
    open suspend fun ejectPrivateKey(
        clientBackupCiphertext: String? = null,
        orgBackupShare: String? = null,
        backupMethod: BackupMethods,
    ): String =
        withContext(Dispatchers.IO) {
            // Delegates to ejectPrivateKeyOnIo on the IO dispatcher.
            ejectPrivateKeyOnIo(clientBackupCiphertext, orgBackupShare, backupMethod)
        }

    open suspend fun ejectPrivateKeys(
        clientBackupCiphertext: String? = null,
        orgBackupShare: String? = null,
        orgSolanaBackupShare: String? = null,
        backupMethod: BackupMethods,
    ): Map<PortalNamespace, String> =
        withContext(Dispatchers.IO) {
            // The Solana organization share is a separate argument because ED25519 has its own
            // backup share.
            ejectPrivateKeysOnIo(clientBackupCiphertext, orgBackupShare, orgSolanaBackupShare, backupMethod)
        }

    /**
     * The native formatShares returns an envelope in which each curve's share is itself a JSON
     * string, so two levels of parsing happen here.
     */
    internal fun formatShares(decryptedShares: String): MutableMap<PortalCurve, PortalMpcGeneratedShare> {
        val initialFormattedShares = mpc.formatShares(decryptedShares)
        val response = gson.fromJson(initialFormattedShares, FormatSharesResponse::class.java)

        // The error check comes first, so a response carrying an error is rejected even when it
        // also has data.
        if (response.error != null) {
            throw PortalException.Mpc.ShareFormattingError("[PortalMpc] Error formatting shares: ${response.error.message}")
        } else if (response.data == null) {
            throw PortalException.Mpc.NoFormattedSharesData()
        } else {
            // Curves missing from the data are simply left out, so the map may hold two entries,
            // one, or none. The !! after parsing throws NullPointerException if a share string
            // decodes to null.
            return buildMap {
                response.data.secp256k1?.let {
                    put(
                        PortalCurve.SECP256K1,
                        PortalMpcGeneratedShare(
                            id = it.id,
                            share = gson.fromJson(it.share, MpcShare::class.java)!!,
                        ),
                    )
                }
                response.data.ed25519?.let {
                    put(
                        PortalCurve.ED25519,
                        PortalMpcGeneratedShare(
                            id = it.id,
                            share = gson.fromJson(it.share, MpcShare::class.java)!!,
                        ),
                    )
                }
            }.toMutableMap()
        }
    }

    /**
     * Runs a probe operation and maps any exception it throws to a PortalException. The success
     * message is logged only when the probe returns normally.
     */
    internal suspend fun validate(
        operation: suspend () -> Unit,
        instanceName: String,
    ) {
        PortalLogger.info(message = "[PortalMpc] Validating $instanceName is available...")
        try {
            operation()
        } catch (exception: Exception) {
            when (exception) {
                is UserRecoverableAuthException -> {
                    throw PortalException.Storage.UserRecoverableGDriveException(
                        message = "[PortalMpc] ❌ $instanceName authentication error: ${exception.message}",
                        cause = exception,
                    )
                }

                else -> {
                    // A null message counts as no match. Consent errors are reported with the same
                    // user-recoverable type as the Google auth exception, so callers can handle
                    // both the same way.
                    if (exception.message?.contains("NeedRemoteConsent") == true) {
                        throw PortalException.Storage.UserRecoverableGDriveException(
                            message = "[PortalMpc] ❌ $instanceName requires remote consent: ${exception.message}",
                            cause = exception,
                        )
                    } else {
                        // Every other failure becomes InstanceNotAvailable, and the original
                        // exception is kept as the cause.
                        throw PortalException.Mpc.InstanceNotAvailable(
                            "[PortalMpc] ❌ $instanceName is not available: ${exception.message}",
                            cause = exception,
                        )
                    }
                }
            }
        }
        PortalLogger.info(message = "[PortalMpc] $instanceName is available, continuing.")
    }

    /**
     * SECP256K1 uses the native eject, and any other curve goes to ejectEd25519.
     */
    internal suspend fun eject(
        clientShare: String,
        orgShare: String,
        curve: PortalCurve = PortalCurve.SECP256K1,
    ): String {
        val ejectResultString =
            if (curve == PortalCurve.SECP256K1) {
                mpc.eject(clientShare, orgShare)
            } else {
                mpc.ejectEd25519(clientShare, orgShare)
            }

        // Destructures EjectResult as result, then error. The error is checked first, and
        // requireNotNull throws only when no error is present and the result is still null.
        val (result, mpcError) = gson.fromJson(ejectResultString, EjectResult::class.java)
        if (isValidError(mpcError)) {
            throw PortalException.Mpc.MpcResultError(mpcError)
        } else {
            return requireNotNull(result)
        }
    }

    /**
     * Generates a signing share for the given curve.
     */
    internal suspend fun getSigningShare(
        curve: PortalCurve,
        metadataString: String,
    ): String =
        withContext(Dispatchers.IO) {
            // Runs getSigningShareOnIo on Dispatchers.IO and returns the raw JSON string, which
            // callers parse as PortalMpcGenerateResult.
            getSigningShareOnIo(curve, metadataString)
        }

    /**
     * Throws BackupMethodNotConfigured with the method's name when registerBackupMethod was never
     * called for it.
     */
    internal fun getStorageMethod(backupMethod: BackupMethods): CloudStorageAdapter =
        backupOptions[backupMethod] ?: throw PortalException.Mpc.BackupMethodNotConfigured(
            backupMethod.method,
        )

    internal suspend fun recoverSigningShare(
        curve: PortalCurve,
        backupShare: String,
        backupMethod: BackupMethods,
        progress: (MpcStatus) -> Unit = {},
    ): PortalMpcGeneratedShare =
        withContext(Dispatchers.IO) {
            // The result comes from recoverSigningShareOnIo, which receives only the curve and the
            // backup share.
            recoverSigningShareOnIo(curve, backupShare)
        }

    /**
     * Generate mpc share for Solana blockchain's ED25519
     *
     * This method will:
     * 1) Generate new mpc share of type ED25519
     * 2) Store shares in the keychain
     * 3) Return Solana address
     *
     * @param progress An optional callback that emits the progress of mpc share generation.
     */
    suspend fun generateSolanaWallet(progress: (MpcStatus) -> Unit = {}): Result<String> {
        // runCatching turns every thrown exception into a failed Result instead of throwing. The
        // apply block at the end relies on this to clear the in-progress flag this call set.
        var setModificationFlag = false
        return runCatching {
            // Both a failed lookup and a false result count as no EIP155 wallet, and the call
            // stops before any share is created.
            val ethereumWallet = keychain.isWalletOnDevice(PortalNamespace.EIP155)
            // confirm that wallet was generated before trying to create a solana wallet, because can not have one without other
            if (ethereumWallet.getOrNull() != true) {
                throw PortalException.Mpc.Eip155WalletNotFound()
            }

            // A failed Solana lookup is treated like an absent wallet, so generation goes ahead.
            val solanaWallet = keychain.isWalletOnDevice(PortalNamespace.SOLANA)
            val isSolanaKeyOnDevice =
                if (solanaWallet.isSuccess && solanaWallet.getOrNull() == true) {
                    PortalLogger.debug(message = "[Mpc] Solana wallet already exists on device. No need to create new one")
                    true
                } else {
                    PortalLogger.debug(message = "[Mpc] Solana wallet does not exist, creating new one")
                    false
                }

            // The existing-wallet path returns early, before the flag is set, so it never blocks
            // or clears another modification.
            if (isSolanaKeyOnDevice) {
                // Solana wallet already exists on device. Just get the address and return if not null
                return@runCatching keychain.getAddress(PortalNamespace.SOLANA)
                    ?: throw PortalException.Mpc.UnableToReadFromKeychain("Solana address")
            } else {
                // there is no solana key on device. Create one
                if (isWalletModificationInProgress) {
                    throw PortalException.Mpc.WalletModificationAlreadyInProgress()
                } else {
                    isWalletModificationInProgress = true
                    setModificationFlag = true
                }

                // A single trace id is shared by the metadata, updateSharePairStatus and
                // refreshClient, so the server can correlate the three requests.
                val reqId = generateTraceId()

                // Make sure the keychain is available
                validate(
                    operation = { keychain.loadMetadata() },
                    instanceName = "Keychain",
                )

                // Cleared because this is a generation, not a backup, while the shared metadata
                // may still hold a method from an earlier call.
                metadata.backupMethod = null
                metadata.reqId = reqId
                progress(MpcStatus(MpcStatuses.GeneratingShare, false))

                // generate signing share
                val solanaGenerateSigningShareResult =
                    getSigningShare(
                        PortalCurve.ED25519,
                        metadataString = metadata.toJsonString(),
                    )

                progress(MpcStatus(MpcStatuses.ParsingShare, false))

                // validate the result
                val solanaResult =
                    Gson().fromJson(solanaGenerateSigningShareResult, PortalMpcGenerateResult::class.java)
                // Only an invalid error value counts as success. The data and pair id are then
                // checked, and an empty id throws UnableToDeriveShareId.
                if (!isValidError(solanaResult.error)) {
                    val solanaData = requireNotNull(solanaResult.data)
                    val solanaShareId = solanaData.share.signingSharePairId.orEmpty()
                    if (solanaShareId.isEmpty()) {
                        throw PortalException.Mpc.UnableToDeriveShareId("signing")
                    }

                    // get ethereum share pair
                    val ethereumShare = keychain.getShare(PortalNamespace.EIP155)!!

                    // update all the shares status and save the instance
                    val shareIds =
                        listOf(
                            solanaData.share.signingSharePairId!!,
                            ethereumShare.share.signingSharePairId!!,
                        )

                    // Put all the shares into a map
                    progress(MpcStatus(MpcStatuses.StoringShare, false))
                    // The new ED25519 share is stored together with the existing SECP256K1 share,
                    // so storeShares receives both curves at once. After that the API marks both
                    // pair ids as STORED_CLIENT, the client is refreshed, and metadata is
                    // reloaded, so the final getAddress sees the new wallet.
                    val generateResponse =
                        mutableMapOf(
                            PortalCurve.ED25519 to solanaData,
                            PortalCurve.SECP256K1 to ethereumShare,
                        )

                    // add new share to the existing eip155Share
                    keychain.storeShares(gson.toJson(generateResponse))

                    // update share status to be stored-client on the API for ed25519 and eip155 share pair
                    api.updateSharePairStatus(
                        type = PortalMpcShareType.SIGNING,
                        status = PortalMpcShareStatus.STORED_CLIENT,
                        sharePairIds = shareIds,
                        traceId = reqId,
                    )

                    // Runs after the status update, using the same reqId.
                    api.refreshClient(reqId)

                    // Update local instance.
                    keychain.loadMetadata()
                    progress(MpcStatus(MpcStatuses.Done, true))
                    // Cleared only after every step has succeeded, and any earlier exception
                    // leaves the clearing to the failure handler below.
                    isWalletModificationInProgress = false
                    PortalLogger.debug(message = "[Mpc] Solana wallet successfully created")

                    // return solana address
                    return@runCatching keychain.getAddress(PortalNamespace.SOLANA)
                        ?: throw PortalException.Mpc.UnableToReadFromKeychain("Solana address")
                } else {
                    throw PortalException.Mpc.MpcResultError(solanaResult.error)
                }
            }
        }.apply {
            // Only a failure after this call set the flag clears it; a call refused with
            // WalletModificationAlreadyInProgress, or one that failed earlier, leaves it to its owner.
            if (isFailure && setModificationFlag) {
                isWalletModificationInProgress = false
            }
        }
    }

    /**
     * String.toBoolean returns true only for "true" in any letter case, so any other native reply
     * means false.
     */
    open suspend fun isWebSocketAllowed(mpcHost: String): Boolean =
        withContext(Dispatchers.IO) {
            mpc.isWebSocketAllowed(mpcHost).toBoolean()
        }
}
