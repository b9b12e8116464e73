/*
 * Pair completion states that serialize through Gson as lowercase names.
 */
package io.elnovan.android.api.data

import com.google.gson.annotations.SerializedName

/**
 * The value parameter is not kept as a property, so only SerializedName supplies the serialized
 * text.
 */
enum class PortalSharePairStatus(value: String) {
    @SerializedName("completed") COMPLETED("completed"),
    @SerializedName("incomplete") INCOMPLETE("incomplete"),
}
