/*
 * Checks that a presignature entry has non-empty fields and a parseable expiry, then appends it to
 * the list stored under the current client's per-curve key by reading the whole list and writing
 * it back.
 */
package io.elnovan.android.storage.mobile

import io.elnovan.android.exceptions.PortalException
import io.elnovan.android.mpc.data.PresignatureEntry

internal suspend fun Keychain.insertPresignatureOnIo(entry: PresignatureEntry, curve: String) {
    if (entry.id.isEmpty() || entry.data.isEmpty() || entry.expiresAt.isEmpty()) {
        throw PortalException.Presignature.InvalidPresignatureEntry(
            "id, data, and expiresAt must be non-empty"
        )
    }
    // An unparseable timestamp is rejected here, so entries added through this path always carry a
    // readable expiry.
    if (parseIso8601(entry.expiresAt) == null) {
        throw PortalException.Presignature.InvalidPresignatureEntry(
            "expiresAt is not valid ISO 8601: ${entry.expiresAt}"
        )
    }

    val client = this.getClient()
    val key = presignatureKey(client.id, curve)
    val existing = readPresignatureList(key).toMutableList()
    existing.add(entry)
    write(key, gson.toJson(existing))
}
