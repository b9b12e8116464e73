/*
 * Enum of backup methods; Gson maps each constant by its serialized name, which the method string
 * repeats.
 */
package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName

enum class BackupMethods(var method: String) {
    @SerializedName("GDRIVE") Gdrive("GDRIVE"),
    @SerializedName("PASSWORD") Password("PASSWORD"),
    @SerializedName("UNKNOWN") Unknown("UNKNOWN"),
    @SerializedName("PASSKEY") Passkey("PASSKEY"),
    @SerializedName("FIREBASE") Firebase("FIREBASE"),
}
