/*
 * Response body carrying the backup encryption key.
 */
package io.elnovan.android.storage.cloud.firebase

import com.google.gson.annotations.SerializedName

data class EncryptKeyResponse(
    @SerializedName("encryptionKey")
    val encryptionKey: String
)
