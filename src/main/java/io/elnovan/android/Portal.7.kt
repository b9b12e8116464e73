/*
 * Portal hands Solana wallet creation and the websocket check to an Mpc instance, and handles
 * backup and keychain wiping around them. generateSolanaAndBackup runs generation first and starts
 * backupWallet only after generation succeeds. deleteKeychain clears presignatures, stored shares,
 * the address and the signing share in a fixed order on the IO dispatcher. The companion builds an
 * RPC URL map from an API host without any instance state.
 */
package io.elnovan.android

import io.elnovan.android.annotations.UpgradeFromV3
import io.elnovan.android.mpc.Mpc
import io.elnovan.android.mpc.PresignatureManager
import io.elnovan.android.mpc.data.BackupConfigs
import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.mpc.data.BackupWalletResponse
import io.elnovan.android.mpc.data.MpcStatus
import io.elnovan.android.storage.MobileStorageAdapter
import io.elnovan.android.utils.extensions.exception
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// This file shows part of the class Portal: Solana wallet generation and backup,
// keychain deletion, the websocket permission check, and the default RPC config builder.
// Members used here but declared in other parts of the class:
//
// suspend fun backupWallet(backupMethod: BackupMethods, backupConfigs: BackupConfigs?, progress: (MpcStatus) -> Unit): BackupWalletResponse
// fun deleteAddress()
// fun deleteSigningShare()
public open class Portal(
    private var apiHost: String,
    private val keychain: MobileStorageAdapter,
    private val mpcHost: String,
    /**
     * Optional; when non-null, its stored presignatures are deleted together with the keychain.
     */
    private val presignatureManager: PresignatureManager?,
) {

    private val mpc: Mpc

    public companion object {

        public fun buildDefaultRpcConfig(apiHost: String): Map<String, String> {

            return mapOf(
                "eip155:1" to "https://$apiHost/rpc/v1/eip155/1", // Ethereum Mainnet
                "eip155:137" to "https://$apiHost/rpc/v1/eip155/137", // Polygon Mainnet
                "eip155:8453" to "https://$apiHost/rpc/v1/eip155/8453", // Base Mainnet
                "eip155:80001" to "https://$apiHost/rpc/v1/eip155/80001", // Polygon Mumbai
                "eip155:84532" to "https://$apiHost/rpc/v1/eip155/84532", // Base Sepolia
                "eip155:11155111" to "https://$apiHost/rpc/v1/eip155/11155111", // Sepolia Testnet
                "eip155:143" to "https://$apiHost/rpc/v1/eip155/143", // Monad Mainnet
                "eip155:10143" to "https://$apiHost/rpc/v1/eip155/10143", // Monad Testnet
                "solana:5eykt4UsFv8P8NJdTREpY1vzqKqZKvdp" to "https://$apiHost/rpc/v1/solana/5eykt4UsFv8P8NJdTREpY1vzqKqZKvdp", // Solana Mainnet Beta
                "solana:EtWTRABZaYq6iMfeYKouRu166VU2xqa1" to "https://$apiHost/rpc/v1/solana/EtWTRABZaYq6iMfeYKouRu166VU2xqa1", // Solana Devnet
            )
        }
    }

// region Wallet Operations

    @UpgradeFromV3
    public suspend fun generateSolanaWallet(): Result<String> {
        // The wallet string comes back from mpc unchanged, wrapped in its Result.
        return mpc.generateSolanaWallet()
    }

    @UpgradeFromV3
    public suspend fun generateSolanaAndBackup(
        backupMethod: BackupMethods = BackupMethods.Gdrive,
        backupConfigs: BackupConfigs? = null,
        progress: (MpcStatus) -> Unit = {},
    ): Result<BackupWalletResponse> {
        val result = generateSolanaWallet()
        // If generation fails, backupWallet is never called.
        return if (result.isSuccess) {
            // runCatching turns an exception thrown by backupWallet into a failed Result instead
            // of letting it propagate.
            runCatching { backupWallet(backupMethod, backupConfigs, progress) }
        } else {
            // The generation error is rewrapped so the failure fits the
            // Result<BackupWalletResponse> return type.
            Result.failure(result.exception())
        }
    }

    public suspend fun deleteKeychain(): Result<Unit> {
        return withContext(Dispatchers.IO) {
            // The first throwing step skips all later steps, but earlier deletions stay done, so
            // the keychain can end up partly cleared.
            return@withContext try {
                // A null presignatureManager skips this step.
                presignatureManager?.deleteAll()
                keychain.deleteShares()
                deleteAddress()
                deleteSigningShare()
                Result.success(value = Unit)
            } catch (e: Throwable) {
                return@withContext Result.failure(e)
            }
        }
    }
// endregion

// region Websocket Caller
    /**
     * Checks if the websocket is allowed to be used
     */
    public suspend fun isWebSocketAllowed(): Boolean {
        // Uses the mpcHost given to the constructor.
        return mpc.isWebSocketAllowed(mpcHost)
    }
// endregion
}
