/*
 * Returns the stored presignature list for the current client and curve, located through
 * presignatureKey.
 */
package io.elnovan.android.storage.mobile

import io.elnovan.android.mpc.data.PresignatureEntry

internal suspend fun Keychain.getPresignaturesOnIo(curve: String): List<PresignatureEntry> {
    val client = getClient()
    val key = presignatureKey(client.id, curve)
    return readPresignatureList(key)
}
