/*
 * Maps a chain id to its namespace and returns that address, or null.
 */
package io.elnovan.android.storage.mobile

internal suspend fun Keychain.getAddressOnIo(chainId: String): String? {
    val namespace = chainIdToNamespace(chainId)
    return getAddresses()[namespace]
}
