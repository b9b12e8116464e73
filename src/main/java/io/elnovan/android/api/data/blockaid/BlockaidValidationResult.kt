/*
 * Blockaid validation verdict for Gson; JSON key result_type maps to resultType, other fields
 * match their names.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

data class BlockaidValidationResult(
    val status: String,
    @SerializedName("result_type")
    val resultType: String,
    val classification: String?,
    val reason: String?,
    val description: String?,
    val features: List<BlockaidValidationFeature>?
)
