/*
 * Answers a wallet's backup and recovery questions by forwarding each one to the keychain storage
 * adapter, and forwards chain switches to the provider. Every query comes in two overloads: one
 * takes an optional chainId (null by default), the other a PortalNamespace. Both are handed
 * unchanged to the matching adapter method. The deprecated variants and availableRecoveryMethods
 * swallow any failure and return false or an empty list. The OrThrow variants let the adapter's
 * exception reach the caller. The methods share no state beyond the two fields and need no
 * particular call order.
 */
package io.elnovan.android

import io.elnovan.android.mpc.data.BackupMethods
import io.elnovan.android.provider.Provider
import io.elnovan.android.storage.MobileStorageAdapter
import io.elnovan.android.storage.mobile.PortalNamespace

// This file shows part of the Portal class. It covers the wallet backup and
// recovery queries, which are delegated to the keychain storage adapter.
// Members used here but declared elsewhere in the class:
//   companion object Companion
class Portal {

    /**
     * Target of chain updates; in this code only updateChain touches it.
     */
    private val provider: Provider

    /**
     * Single source for every backup and recovery answer here; both the chainId and namespace
     * overloads reach the same adapter instance.
     */
    private val keychain: MobileStorageAdapter

    /**
     * Checks whether the wallet is backed up, or false if the check fails.
     */
    @Deprecated("Use isWalletBackedUpOrThrow() instead, which propagates errors rather than defaulting to false.",
        ReplaceWith("isWalletBackedUpOrThrow(chainId)"))
    suspend fun isWalletBackedUp(chainId: String? = null): Boolean {
        // runCatching maps any thrown error to false, so a failed check looks identical to a
        // wallet that is not backed up.
        return runCatching { keychain.isWalletBackedUp(chainId) }.getOrElse { false }
    }

    /**
     * Checks whether the wallet is backed up for the given [PortalNamespace], or false if the check fails.
     */
    @Deprecated("Use isWalletBackedUpOrThrow() instead, which propagates errors rather than defaulting to false.",
        ReplaceWith("isWalletBackedUpOrThrow(namespace)"))
    suspend fun isWalletBackedUp(namespace: PortalNamespace): Boolean {
        return runCatching { keychain.isWalletBackedUp(namespace) }.getOrElse { false }
    }

    /**
     * Checks whether the wallet is backed up, throwing if the check fails.
     */
    suspend fun isWalletBackedUpOrThrow(chainId: String? = null): Boolean {
        // Any exception from the adapter propagates unchanged, letting callers tell a failed check
        // apart from a false result.
        return keychain.isWalletBackedUp(chainId)
    }

    /**
     * Checks whether the wallet is backed up for the given [PortalNamespace], throwing if the check fails.
     */
    suspend fun isWalletBackedUpOrThrow(namespace: PortalNamespace): Boolean {
        return keychain.isWalletBackedUp(namespace)
    }

    /**
     * Get list of available recovery methods for the current wallet.
     * @return A list of [BackupMethods] available for recovery, or empty list on failure.
     */
    suspend fun availableRecoveryMethods(chainId: String? = null): List<BackupMethods> {
        // On failure this yields an empty list, indistinguishable from a wallet that truly has no
        // recovery methods.
        return runCatching { keychain.availableRecoveryMethods(chainId) }.getOrElse { emptyList() }
    }

    /**
     * Get list of available recovery methods for the current wallet.
     * @return A list of [BackupMethods] available for recovery, or empty list on failure.
     */
    suspend fun availableRecoveryMethods(namespace: PortalNamespace): List<BackupMethods> {
        // Same empty-list fallback as the chainId overload, keyed by namespace instead.
        return runCatching { keychain.availableRecoveryMethods(namespace) }.getOrElse { emptyList() }
    }

    /**
     * Check whether the current wallet is recoverable, or false if the check fails.
     */
    @Deprecated("Use isWalletRecoverableOrThrow() instead, which propagates errors rather than defaulting to false.",
        ReplaceWith("isWalletRecoverableOrThrow(chainId)"))
    suspend fun isWalletRecoverable(chainId: String? = null): Boolean {
        // Any failure collapses to false, the same value as a wallet that is genuinely not
        // recoverable.
        return runCatching { keychain.isWalletRecoverable(chainId) }.getOrElse { false }
    }

    /**
     * Check whether the current wallet is recoverable for the given [PortalNamespace],
     * or false if the check fails.
     */
    @Deprecated("Use isWalletRecoverableOrThrow() instead, which propagates errors rather than defaulting to false.",
        ReplaceWith("isWalletRecoverableOrThrow(namespace)"))
    suspend fun isWalletRecoverable(namespace: PortalNamespace): Boolean {
        return runCatching { keychain.isWalletRecoverable(namespace) }.getOrElse { false }
    }

    /**
     * Check whether the current wallet is recoverable, throwing if the check fails.
     */
    suspend fun isWalletRecoverableOrThrow(chainId: String? = null): Boolean {
        // A null chainId is passed through as is; how null is interpreted is left to the adapter.
        return keychain.isWalletRecoverable(chainId)
    }

    /**
     * Check whether the current wallet is recoverable, throwing if the check fails.
     */
    suspend fun isWalletRecoverableOrThrow(namespace: PortalNamespace): Boolean {
        return keychain.isWalletRecoverable(namespace)
    }

    /**
     * Update the provider chainId for the current active wallet.
     *
     * @param newChainId The new chainId for the provider
     */
    fun updateChain(newChainId: String) {
        // Only the provider's chain changes; the keychain queries above are unaffected and still
        // rely on their own chainId or namespace argument.
        provider.updateChain(newChainId)
    }
}
