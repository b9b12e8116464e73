/*
 * Prunes a curve's stored presignature list of entries whose expiry has passed, rewrites storage
 * only when something was dropped, and returns how many were removed.
 */
package io.elnovan.android.storage.mobile

internal suspend fun Keychain.cleanupExpiredPresignaturesOnIo(curve: String): Int {
    val client = getClient()
    val key = presignatureKey(client.id, curve)
    val entries = readPresignatureList(key)
    if (entries.isEmpty()) {
        return 0
    }

    val nowMs = System.currentTimeMillis()
    // An expiresAt that fails to parse counts as expired, so that entry is dropped too.
    val validEntries = entries.filter { entry ->
        val expiresAtMs = parseIso8601(entry.expiresAt)
        expiresAtMs != null && expiresAtMs > nowMs
    }

    val removed = entries.size - validEntries.size

    if (removed > 0) {
        val jsonPresignatures = gson.toJson(validEntries)
        write(key, jsonPresignatures)
    }

    return removed
}
