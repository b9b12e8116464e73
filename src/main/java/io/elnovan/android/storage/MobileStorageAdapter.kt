/*
 * Defines the on-device store for wallet shares, per-namespace addresses, client metadata and
 * presignature lists kept per curve. Most lookups come in two overloads, one keyed by a chain ID
 * string and one by PortalNamespace.
 */
package io.elnovan.android.storage

import io.elnovan.android.PortalCurve
import io.elnovan.android.api.Api
import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.mpc.data.PortalMpcGeneratedShare
import io.elnovan.android.mpc.data.PresignatureEntry
import io.elnovan.android.storage.mobile.PortalKeychainClientMetadata
import io.elnovan.android.storage.mobile.PortalNamespace

interface MobileStorageAdapter {
    /**
     * api and clientId are mutable and nullable, so they can be set after the adapter is created.
     */
    var api: Api?
    var clientId: String?

    fun deleteAllEntries(key: String): Boolean

    suspend fun getAddress(chainId: String): String?

    suspend fun getAddresses(): Map<PortalNamespace, String>

    suspend fun getAddress(portalNamespace: PortalNamespace): String?

    suspend fun getMetadata(): PortalKeychainClientMetadata?

    suspend fun getShare(chainId: String): PortalMpcGeneratedShare?

    suspend fun getShare(namespace: PortalNamespace): PortalMpcGeneratedShare?

    suspend fun getShares(): Map<PortalCurve, PortalMpcGeneratedShare>?

    suspend fun loadMetadata()

    suspend fun storeMetadata(metadata: String)

    suspend fun storeShares(shares: String)

    suspend fun deleteShares()

    fun validateOperations(): Boolean

    @Deprecated(message = "No longer supported.")
    fun deleteAddress(): Boolean

    @Deprecated(message = "No longer supported.")
    fun deleteDkgResult(): Boolean

    /**
     * The annotation points callers to getAddress(chainId). That replacement is a suspend
     * function, while this one is not, so callers may need a coroutine context when they migrate.
     */
    @Deprecated(
        message = "Use getAddress(chainId: String) instead",
        replaceWith = ReplaceWith(
            "getAddress(chainId)"
        )
    )
    val cachedAddresses: Map<PortalNamespace, String>

    /**
     * chainId defaults to null, so the check can be called without naming a chain.
     */
    suspend fun doesWalletExist(chainId: String? = null): Boolean

    suspend fun doesWalletExist(namespace: PortalNamespace): Boolean

    suspend fun isWalletOnDevice(chainId: String? = null): Result<Boolean>

    /**
     * Unlike the other wallet checks, this returns a Result, so a failure comes back as a value
     * rather than as a thrown error.
     */
    suspend fun isWalletOnDevice(namespace: PortalNamespace): Result<Boolean>

    suspend fun isWalletBackedUp(chainId: String? = null): Boolean

    suspend fun isWalletBackedUp(namespace: PortalNamespace): Boolean

    suspend fun availableRecoveryMethods(chainId: String? = null): List<BackupMethods>

    suspend fun availableRecoveryMethods(namespace: PortalNamespace): List<BackupMethods>

    suspend fun isWalletRecoverable(chainId: String? = null): Boolean

    suspend fun isWalletRecoverable(namespace: PortalNamespace): Boolean

    suspend fun getPresignatures(curve: String): List<PresignatureEntry>

    suspend fun insertPresignature(curve: String, entry: PresignatureEntry)

    suspend fun popOldestPresignature(curve: String): PresignatureEntry?

    suspend fun deletePresignatures(curve: String)

    suspend fun cleanupExpiredPresignatures(curve: String): Int
}
