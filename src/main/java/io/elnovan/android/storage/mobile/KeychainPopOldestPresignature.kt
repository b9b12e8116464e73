/*
 * Removes and returns the first unexpired presignature for the current client and curve, then
 * rewrites the stored list without that entry and without any expired ones.
 */
package io.elnovan.android.storage.mobile

import io.elnovan.android.mpc.data.PresignatureEntry

internal suspend fun Keychain.popOldestPresignatureOnIo(curve: String): PresignatureEntry? {
    val client = this.getClient()
    val key = presignatureKey(client.id, curve)
    val all = readPresignatureList(key)
    if (all.isEmpty()) return null

    val now = System.currentTimeMillis()
    // An entry is kept only if its expiry parses and is later than the current epoch milliseconds.
    val valid = all.filter { entry ->
        val expires = parseIso8601(entry.expiresAt)
        expires != null && expires > now
    }.toMutableList()

    if (valid.isEmpty()) {
        // All stored entries have expired: write an empty array and return null.
        write(key, gson.toJson(emptyList<PresignatureEntry>()))
        return null
    }

    val first = valid.removeFirst()
    write(key, gson.toJson(valid))
    return first
}
