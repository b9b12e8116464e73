/*
 * Sends only the cipher text of the encrypted data to the API, keyed by share id.
 */
package io.elnovan.android.mpc

import io.elnovan.android.mpc.data.EncryptedData

suspend fun Mpc.storeCipherText(shareId: String, encryptedData: EncryptedData): Boolean =
    api.storeClientCipherText(shareId, encryptedData.cipherText)
