/*
 * Request body for enclave generation that carries a required usePreGenerated flag plus metadata
 * sent as a single string under metadataStr.
 */
package io.elnovan.android.mpc.data

import com.google.gson.annotations.SerializedName

internal data class GenerateWithEnclaveApiRequest(
    @SerializedName("usePreGenerated")
    val usePreGenerated: Boolean,
    @SerializedName("metadataStr")
    val metadataStr: String,
)
