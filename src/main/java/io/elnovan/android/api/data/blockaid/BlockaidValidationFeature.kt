/*
 * Describes one validation finding; only entity and address are declared nullable.
 */
package io.elnovan.android.api.data.blockaid

import com.google.gson.annotations.SerializedName

data class BlockaidValidationFeature(
    val entity: String?,
    val type: String,
    @SerializedName("feature_id") val featureId: String,
    val description: String,
    val address: String?
)
