/*
 * Gson-mapped holder for one cipher text string, read from JSON key cipherText.
 */
package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName

class EncryptedWithPasswordData(
    @SerializedName("cipherText")
    val cipherText: String,
)
