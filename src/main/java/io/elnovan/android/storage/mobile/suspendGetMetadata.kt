package io.elnovan.android.storage.mobile

internal suspend fun Keychain.getMetadataOnIo(): PortalKeychainClientMetadata? {
    val client = getClient()

    // Metadata is stored per client under "<client id>.metadata", as plain JSON.
    val key = "${client.id}.metadata"
    val metadataString = preferences.getString(key, null)

    // Gson yields null when nothing is stored under the key.
    return gson.fromJson(metadataString, PortalKeychainClientMetadata::class.java)
}
