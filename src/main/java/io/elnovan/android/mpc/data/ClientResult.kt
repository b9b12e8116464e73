/*
 * Gson envelope carrying either a Client in data or a PortalError in error; both are nullable.
 */
package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName
import io.elnovan.android.api.data.Client
import io.elnovan.android.utils.errors.PortalError

data class ClientResult(
    @SerializedName("data") val data: Client?,
    @SerializedName("error") val error: PortalError?,
)
