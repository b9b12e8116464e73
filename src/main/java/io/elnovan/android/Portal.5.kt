/*
 * Answers wallet address and existence queries by delegating every call to a MobileStorageAdapter.
 * Each query takes either a chain ID string or a PortalNamespace, and each existence check has two
 * forms: a deprecated one that turns any failure into false, and an OrThrow one that passes the
 * failure to the caller.
 */
package io.elnovan.android

import io.elnovan.android.storage.MobileStorageAdapter
import io.elnovan.android.storage.mobile.PortalNamespace

open class Portal {
    /**
     * Portal keeps no other state, so every lookup goes through this store.
     */
    private val keychain: MobileStorageAdapter
    suspend fun getAddress(chainId: String): String? =
        keychain.getAddress(chainId = chainId)

    suspend fun getAddress(chain: PortalNamespace): String? =
        keychain.getAddress(chain)

    /**
     * requireNotNull throws IllegalArgumentException naming the chain when no address is stored,
     * so callers get either a non-null String or an exception.
     */
    suspend fun requireAddress(chain: PortalNamespace): String {
        return requireNotNull(getAddress(chain)) { "No address found for $chain" }
    }

    @Deprecated(
        "Use doesWalletExistOrThrow() instead, which propagates errors rather than defaulting to false.",
        ReplaceWith("doesWalletExistOrThrow(chainId)")
    )
    /**
     * Any Throwable from the adapter becomes false, so false cannot tell a missing wallet from a
     * failed lookup.
     */
    suspend fun doesWalletExist(chainId: String? = null): Boolean =
        try { keychain.doesWalletExist(chainId) } catch (_: Throwable) { false }

    @Deprecated(
        "Use doesWalletExistOrThrow() instead, which propagates errors rather than defaulting to false.",
        ReplaceWith("doesWalletExistOrThrow(namespace)")
    )
    suspend fun doesWalletExist(namespace: PortalNamespace): Boolean =
        try { keychain.doesWalletExist(namespace) } catch (_: Throwable) { false }

    /**
     * A null chainId is passed to the adapter unchanged.
     */
    suspend fun doesWalletExistOrThrow(chainId: String? = null): Boolean =
        keychain.doesWalletExist(chainId)

    suspend fun doesWalletExistOrThrow(namespace: PortalNamespace): Boolean =
        keychain.doesWalletExist(namespace)

    @Deprecated(
        "Use isWalletOnDeviceOrThrow() instead, which propagates errors rather than defaulting to false.",
        ReplaceWith("isWalletOnDeviceOrThrow(chainId)")
    )
    /**
     * The adapter returns a Result here, and a failed Result becomes false.
     */
    suspend fun isWalletOnDevice(chainId: String? = null): Boolean {
        return keychain.isWalletOnDevice(chainId).getOrDefault(false)
    }

    @Deprecated(
        "Use isWalletOnDeviceOrThrow() instead, which propagates errors rather than defaulting to false.",
        ReplaceWith("isWalletOnDeviceOrThrow(namespace)")
    )
    suspend fun isWalletOnDevice(namespace: PortalNamespace): Boolean {
        return keychain.isWalletOnDevice(namespace).getOrDefault(false)
    }

    /**
     * getOrThrow rethrows the exception held by a failed Result.
     */
    suspend fun isWalletOnDeviceOrThrow(chainId: String? = null): Boolean {
        return keychain.isWalletOnDevice(chainId).getOrThrow()
    }

    suspend fun isWalletOnDeviceOrThrow(namespace: PortalNamespace): Boolean {
        return keychain.isWalletOnDevice(namespace).getOrThrow()
    }

}
