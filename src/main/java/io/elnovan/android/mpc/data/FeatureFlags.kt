/*
 * Optional feature switches read by Gson, all nullable and defaulting to null, so an unset flag is
 * distinct from false; only isMultiBackupEnabled names its key explicitly.
 */
package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName

data class FeatureFlags(
    @SerializedName("isMultiBackupEnabled")
    val isMultiBackupEnabled: Boolean? = null,
    val useEnclaveMpcApi: Boolean? = null,
    val usePresignatures: Boolean? = null,
    val usePreGeneratedWallet: Boolean? = null,
)
