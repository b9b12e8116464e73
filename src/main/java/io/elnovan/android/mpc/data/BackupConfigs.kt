/*
 * Gson-mapped backup settings; the JSON key "PasswordStorage" fills passwordStorage.
 */
package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName

data class BackupConfigs(
    @SerializedName("PasswordStorage") val passwordStorage: PasswordStorageConfig
)
