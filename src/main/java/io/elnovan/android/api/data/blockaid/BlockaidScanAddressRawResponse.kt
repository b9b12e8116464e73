/*
 * Raw scan result; Gson maps result_type, and features or error may be null.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

data class BlockaidScanAddressRawResponse(
    @SerializedName("result_type") val resultType: String,
    val features: List<BlockaidAddressFeature>?,
    val error: String?
)
