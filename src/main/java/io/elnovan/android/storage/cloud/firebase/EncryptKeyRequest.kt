/*
 * Request body for storing a backup encryption key.
 */
package io.elnovan.android.storage.cloud.firebase

import com.google.gson.annotations.SerializedName

data class EncryptKeyRequest(
    @SerializedName("encryptionKey")
    val encryptionKey: String
)
