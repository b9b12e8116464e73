package io.elnovan.android.utils.http.data

import com.google.gson.annotations.SerializedName

/**
 * Holds a method name with params of any type, which Gson serializes by runtime type.
 */
data class ProviderRequestData(
    @SerializedName("method")
    val method: String,
    @SerializedName("params")
    val params: Any,
)
