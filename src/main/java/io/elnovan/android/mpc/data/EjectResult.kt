/*
 * Eject response with a nullable privateKey string and a nullable PortalError, mapped by Gson.
 */
package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName
import io.elnovan.android.utils.errors.PortalError

data class EjectResult(
    @SerializedName("privateKey") val privateKey: String?,
    @SerializedName("error") val error: PortalError?,
)
