/*
 * Decrypted output; Gson reads the JSON key "plaintext" into text.
 */
package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName

data class DecryptData(
    @SerializedName("plaintext") val text: String,
)
