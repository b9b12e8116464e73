/*
 * Wraps an API client, an MPC layer and an optional presignature manager behind one wallet entry
 * point for creating, backing up, recovering and exporting keys, and for requesting testnet funds.
 * Most calls pass straight through to the MPC layer. For the Password backup method, a password
 * from the backup configs is first pushed into that layer before the MPC operation runs. Wallet
 * creation and recovery also rebuild presignature buffers when a manager is present, and creation
 * reports failures as a Result instead of throwing.
 */
package io.elnovan.android

import io.elnovan.android.api.Api
import io.elnovan.android.api.data.FundParams
import io.elnovan.android.api.data.FundResponse
import io.elnovan.android.data.CreateWalletsResponse
import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.mpc.Mpc
import io.elnovan.android.mpc.PresignatureManager
import io.elnovan.android.mpc.data.BackupConfigs
import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.mpc.data.BackupWalletResponse
import io.elnovan.android.mpc.data.MpcStatus
import io.elnovan.android.storage.CloudStorageAdapter
import io.elnovan.android.storage.cloud.passkey.PasskeyStorage
import io.elnovan.android.storage.mobile.PortalNamespace

/**
 * The presignature manager is nullable; when it is null, every presignature step below is skipped
 * through safe calls.
 */
open class Portal constructor(
        /*
         * API layer, responsible for network requests and parsing/serialization
         */
        private val api: Api,

        /*
         * MPC layer, responsible for interacting with the native MPC layer
         */
        private val mpc: Mpc,

        /*
         * Presignature manager for batch generating signatures for faster signing
         */
        private val presignatureManager: PresignatureManager?
) {
    /*
     * Exposes the underlying storage layer for backups
     *
     * @param method: The storage method you selected when backing up
     */
    fun getBackupStorage(method: BackupMethods): CloudStorageAdapter? {
        // The nullable adapter from the MPC layer is returned unchanged.
        return this.mpc.getBackupStorage(method)
    }

    private fun getPasskeyStorage(): PasskeyStorage? {
        // A null adapter gives null; a non-null one is cast to PasskeyStorage, and the return
        // inside let exits the whole function with that cast value.
        return this.mpc.getBackupStorage(BackupMethods.Passkey)?.let {
            return it as PasskeyStorage
        }
    }

    @Throws(PortalException.Storage.PasskeyStorageNotConfigured::class)
    suspend fun canUsePasskeys(): Boolean {
        // Missing passkey storage raises PasskeyStorageNotConfigured, as declared by @Throws,
        // rather than returning false.
        val passkeyStorage = this.getPasskeyStorage()
                ?: run {
                    throw PortalException.Storage.PasskeyStorageNotConfigured()
                }
        return passkeyStorage.canUsePasskeys()
    }

    /*
     * Creates a backup of the the wallet to the specified storage
     *
     *  @return: `BackupWalletResponse`:...A BackupWalletResponse is a `Struct` that consists of a Dictionary
     * representing success or failure for backing up each of your MPC Shares.
     */
    suspend fun backupWallet(
            backupMethod: BackupMethods = BackupMethods.Gdrive,  // Default value
            backupConfigs: BackupConfigs? = null,
            progress: (MpcStatus) -> Unit = { mpcStatus -> }
    ): BackupWalletResponse {
        // The on-device check runs before any password is set, so a wallet that is not on the
        // device never reaches setPassword or backup.
        val isOnDevice: Boolean = this.isWalletOnDeviceOrThrow()

        if (isOnDevice) {
            // Set password from the backup configs, if present
            if (backupMethod == BackupMethods.Password) {
                // Missing configs, a missing passwordStorage or a null password all fall to the
                // run branch, which sets an empty string, so the MPC layer always receives a value
                // for this method.
                backupConfigs?.passwordStorage?.password?.let {
                    this.mpc.setPassword(it)
                } ?: run {
                    this.mpc.setPassword("")
                }
            }

            // backupConfigs is used only to supply the password; only the method and the progress
            // callback reach the MPC backup.
            return this.mpc.backup(backupMethod, progress)
        } else {
            throw PortalException.Wallet.WalletNotOnDevice()
        }
    }

    /*
     * Creates new MPC Wallets via MPC Share generation
     */
    suspend fun createWallet(
        progress: (status: MpcStatus) -> Unit = {}
    ): Result<CreateWalletsResponse> {
        // runCatching turns any exception from generation, buffer setup or the address checks into
        // Result.failure. Buffers are initialized before the addresses are checked, so a missing
        // address still leaves them initialized.
        return kotlin.runCatching {
            // 1. Generate the wallet keys
            val wallets = mpc.generateWallets(progress)

            // 2. Generate presignature buffers if enabled
            presignatureManager?.initializeBuffers()

            // 3. Create a CreateWalletsResponse object
            val eip155Address= wallets[PortalNamespace.EIP155]
                ?: throw IllegalStateException("[PortalMpc] Unable to read EIP155 address from storage.")

            // Both namespaces must be present: a map holding only EIP155 fails here with the
            // Solana message.
            val solanaAddress = wallets[PortalNamespace.SOLANA]
                ?: throw IllegalStateException("[PortalMpc] Unable to read Solana address from storage.")

            CreateWalletsResponse(eip155Address, solanaAddress)
        }
    }

    /*
     * Recovers the wallet from its MPC Shares using the given backup method
     *
     * @param cipherText:...The User MPC Share encrypted with their MFA method
     * @param backupMethod:...The platform/storage backend the MPC Shares were backed up to
     * @param backupConfigs:...A BackupConfigs is a `Struct` that configures a specific BackupMethod
     */
    suspend fun recoverWallet(
            cipherText: String? = null,
            backupMethod: BackupMethods,
            backupConfigs: BackupConfigs? = null,
            progress: (MpcStatus) -> Unit = { mpcStatus -> }
    ): String {
        // Process request parameters
        val password = backupConfigs?.passwordStorage?.password

        // Set pass from `PasswordCloudStorage` into `MpcClient`, if present
        if (backupMethod == BackupMethods.Password) {
            // Replace with the correct value if one was provided, else use `""`
            password?.let {
                this.mpc.setPassword(it)
            } ?: run {
                this.mpc.setPassword("")
            }
        }

        // If recover throws, the exception propagates and existing presignatures stay untouched,
        // because the cleanup below runs only after it succeeds.
        val result = mpc.recover(cipherText, backupMethod, progress)
        // After recover wallet, it will clear previous presignatures and create new presignature buffers
        presignatureManager?.deleteAll()
        // deleteAll runs before initializeBuffers, so stored presignatures are cleared before new
        // buffers are built for the recovered wallet.
        presignatureManager?.initializeBuffers()
        return result
    }

    suspend fun ejectPrivateKey(
        clientBackupCiphertext: String? = null,
        orgBackupShare: String? = null,
        backupMethod: BackupMethods,
        backupConfigs: BackupConfigs? = null
    ): String {
        // Set pass from `PasswordCloudStorage` into `MpcClient`, if present
        if (backupMethod == BackupMethods.Password) {
            // Unlike backup and recovery, an absent or empty password is ignored here, which
            // leaves whatever password the MPC layer already holds.
            backupConfigs?.passwordStorage?.password?.let { password ->
                if (password.isNotEmpty()) {
                    this.mpc.setPassword(password)
                }
            }
        }

        // The ciphertext and org share are forwarded unchanged; backupConfigs contributes only the
        // password.
        return mpc.ejectPrivateKey(clientBackupCiphertext,orgBackupShare,backupMethod)
    }

    /**
     * Multi-namespace eject private keys (EVM + Solana)
     */
    suspend fun ejectPrivateKey(
        clientBackupCiphertext: String? = null,
        orgBackupShare: String? = null,
        orgSolanaBackupShare: String? = null,
        backupMethod: BackupMethods,
        backupConfigs: BackupConfigs? = null
    ): Map<PortalNamespace, String> {
        // Set pass from `PasswordCloudStorage` into `MpcClient`, if present
        if (backupMethod == BackupMethods.Password) {
            backupConfigs?.passwordStorage?.password?.let { password ->
                if (password.isNotEmpty()) {
                    // The same non-empty rule applies as in the single-key overload.
                    this.mpc.setPassword(password)
                }
            }
        }

        // Takes separate org shares for EVM and Solana and returns one exported key per namespace.
        return mpc.ejectPrivateKeys(
            clientBackupCiphertext,
            orgBackupShare,
            orgSolanaBackupShare,
            backupMethod
        )
    }

    @Deprecated("Use Portal.recover() instead.")
    suspend fun provisionWallet(
            cipherText: String? = null,
            backupMethod: BackupMethods,
            backupConfigs: BackupConfigs? = null,
            progress: (MpcStatus) -> Unit = { mpcStatus -> }
    ): String {
        // All arguments are forwarded unchanged, so this behaves exactly like recoverWallet,
        // including the presignature rebuild.
        return this.recoverWallet(cipherText, backupMethod, backupConfigs, progress)
    }

    suspend fun receiveTestnetAsset(
        chainId: String,
        params: FundParams
    ): Result<FundResponse> {
        // The API call's Result is returned as is, without touching MPC or presignature state.
        return api.fund(
            chainId,
            params
        )
    }
}
