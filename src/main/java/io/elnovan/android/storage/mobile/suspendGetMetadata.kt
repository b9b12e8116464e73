package io.elnovan.android.storage.mobile

internal suspend fun Keychain.suspendGetMetadata(): PortalKeychainClientMetadata? {
    val client = getClient()

    // Metadata is stored per client under "<client id>.metadata".
    val key = "${client.id}.metadata"
    val metadataString = read(key)

    // Gson yields null when nothing is stored under the key.
    val result = gson.fromJson(metadataString, PortalKeychainClientMetadata::class.java)
    return result
}
