/*
 * Removes a curve's presignatures through both the preferences key and deleteAllEntries; any
 * failure is logged as a warning and never thrown.
 */
package io.elnovan.android.storage.mobile

import io.elnovan.android.utils.PortalLogger

internal suspend fun Keychain.deletePresignaturesOnIo(curve: String) {
    val client = getClient()
    val key = presignatureKey(client.id, curve)
    runCatching {
        preferences.edit().remove(key).commit()
        deleteAllEntries(key)
    }.onFailure { error ->
        PortalLogger.warn("[PortalKeychain] Failed to delete presignatures for $curve: ${error.message}")
    }
}
