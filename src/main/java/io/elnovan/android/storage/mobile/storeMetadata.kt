/*
 * Saves the given metadata JSON under "<client id>.metadata", committing synchronously and
 * replacing any earlier value.
 */
package io.elnovan.android.storage.mobile

import androidx.core.content.edit

internal suspend fun Keychain.storeMetadataOnIo(metadata: String) {
    val client = this.getClient()
    val metadataKey = "${client.id}.metadata"
    this.preferences.edit(commit = true) {
        putString(metadataKey, metadata)
    }
}
