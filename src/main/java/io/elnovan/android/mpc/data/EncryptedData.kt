/*
 * Encryption output: cipherText and key, both read from same-named JSON keys.
 */
package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName

data class EncryptedData(
    @SerializedName("cipherText") val cipherText: String,
    @SerializedName("key") val key: String
)
