/*
 * Gson envelope that pairs an event name with its ChainChangedData payload.
 */
package io.elnovan.android.utils.http.data

import com.google.gson.annotations.SerializedName

data class ChainChangedMessage(
    @SerializedName("event") val event: String,
    @SerializedName("data") val data: ChainChangedData,
)
