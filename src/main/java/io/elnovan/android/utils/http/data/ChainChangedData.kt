/*
 * Gson-mapped chain-change payload; topic and uri are nullable, so the JSON may omit them.
 */
package io.elnovan.android.utils.http.data

import com.google.gson.annotations.SerializedName

data class ChainChangedData(
    @SerializedName("topic") val topic: String?,
    @SerializedName("uri") val uri: String?,
    @SerializedName("chainId") val chainId: String
)
