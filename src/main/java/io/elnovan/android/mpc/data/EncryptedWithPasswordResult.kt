/*
 * Gson-mapped result envelope with a nullable cipher text payload and a nullable PortalError, so
 * callers must check both.
 */
package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName
import io.elnovan.android.utils.errors.PortalError

internal class EncryptedWithPasswordResult(
    @SerializedName("data")
    val data: EncryptedWithPasswordData?,
    @SerializedName("error")
    val error: PortalError?,
)
