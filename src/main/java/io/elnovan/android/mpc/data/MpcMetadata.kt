/*
 * Carries the settings sent with an MPC request and turns them into JSON whose keys come from the
 * SerializedName annotations.
 */
package io.elnovan.android.mpc.data

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class MpcMetadata(
    @SerializedName("backupMethod")
    var backupMethod: String?,
    @SerializedName("clientPlatform")
    val clientPlatform: String = CLIENT_PLATFORM,
    @SerializedName("clientPlatformVersion")
    val clientPlatformVersion: String,
    @SerializedName("isMultiBackupEnabled")
    var isMultiBackupEnabled: Boolean? = null,
    @SerializedName("mpcServerVersion")
    val mpcServerVersion: String,
    @SerializedName("optimized")
    val optimized: Boolean = true,
    @SerializedName("chainId")
    var chainId: String = "",
    @SerializedName("curve")
    var curve: String = "SECP256K1",
    @SerializedName("isRaw")
    var isRaw: Boolean? = null,
    @SerializedName("signatureApprovalMemo")
    var signatureApprovalMemo: String? = null,
    @SerializedName("sponsorGas")
    var sponsorGas: Boolean? = null,
    @SerializedName("reqId")
    var reqId: String? = null,
) {
    /**
     * A default Gson leaves out properties that are null, such as reqId or isRaw, while chainId
     * defaults to an empty string and is always written.
     */
    fun toJsonString(): String {
        return Gson().toJson(this)
    }

    companion object {
        /**
         * This is the default value of clientPlatform when a caller passes none.
         */
        const val CLIENT_PLATFORM = "NATIVE_ANDROID"
    }
}
