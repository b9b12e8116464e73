/*
 * Removes every entry under the current client's shares key and returns deleteAllEntries' result.
 */
package io.elnovan.android.storage.mobile

internal suspend fun Keychain.deleteSharesOnIo(): Boolean {
    val client = getClient()
    val sharesKey = buildSharesKey(client.id, "shares")
    return deleteAllEntries(sharesKey)
}
