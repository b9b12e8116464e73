/*
 * Gson-mapped generation payload holding the address string and its dkgResult MpcShare.
 */
package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName

data class GenerateData(
    @SerializedName("address")
    val address: String,
    @SerializedName("dkgResult")
    val dkgResult: MpcShare,
)
