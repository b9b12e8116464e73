/*
 * Pairs an address with its dkgResult share; Gson reads each field from its SerializedName key.
 */
package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName

data class RotateData (
    @SerializedName("address") val address: String,
    @SerializedName("dkgResult") val dkgResult: MpcShare
)
