/*
 * Gson-mapped token feature in which the id, type and description strings are all required.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

data class BlockaidTokenFeature(
    @SerializedName("feature_id")
    val featureId: String,
    val type: String,
    val description: String,
)
