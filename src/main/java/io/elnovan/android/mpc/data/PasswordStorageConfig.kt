package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName

/**
 * The password that PasswordStorage encrypts and decrypts the backup key with.
 */
data class PasswordStorageConfig(
    @SerializedName("password") val password: String
)
