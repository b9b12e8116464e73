package io.elnovan.android.mpc

import io.elnovan.android.mpc.data.EncryptedData

/**
 * Uploads the encrypted backup cipher text for [shareId] to the API.
 */
internal suspend fun Mpc.storeClientShare(
    shareId: String,
    encryptedData: EncryptedData,
    traceId: String,
): Boolean =
    api.storeClientCipherText(
        shareId,
        encryptedData.cipherText,
        traceId,
    )
