/*
 * Writes the shares string under "<client id>.shares", the first key getShares reads.
 */
package io.elnovan.android.storage.mobile

internal suspend fun Keychain.storeSharesOnIo(shares: String) {
            val client = this.getClient()
            val sharesKey = "${client.id}.shares"
            write(sharesKey, shares)
        }
