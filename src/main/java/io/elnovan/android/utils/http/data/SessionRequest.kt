/*
 * Ties a string id and topic to a ProviderRequestPayload, so the JSON nests params, then request,
 * then method and params.
 */
package io.elnovan.android.utils.http.data

import com.google.gson.annotations.SerializedName

data class SessionRequest(
    @SerializedName("id")
    val id: String,
    @SerializedName("params")
    val params: ProviderRequestPayload,
    @SerializedName("topic")
    val topic: String,
)
