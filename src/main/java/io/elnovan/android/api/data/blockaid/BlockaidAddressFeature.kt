/*
 * Describes one address feature as a type, an ID and a description.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

data class BlockaidAddressFeature(
    val type: String,
    @SerializedName("feature_id") val featureId: String,
    val description: String
)
