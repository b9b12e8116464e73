package io.elnovan.android.utils.http.data

import com.google.gson.annotations.SerializedName

/**
 * Nests a ProviderRequestData under the request key beside a chainId string, giving two JSON
 * levels.
 */
data class ProviderRequestPayload(
    @SerializedName("chainId")
    val chainId: String,
    @SerializedName("request")
    val request: ProviderRequestData,
)
