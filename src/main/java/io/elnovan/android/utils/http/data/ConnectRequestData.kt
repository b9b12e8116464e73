/*
 * Gson connect-request payload; chainId is an Int here, unlike the String in ChainChangedData.
 */
package io.elnovan.android.utils.http.data

import com.google.gson.annotations.SerializedName

data class ConnectRequestData(
    @SerializedName("address") val address: String,
    @SerializedName("chainId") val chainId: Int,
    @SerializedName("uri") val uri: String,
)
