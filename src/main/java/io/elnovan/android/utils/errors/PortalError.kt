/*
 * Holds an error Gson decodes from JSON keys code, message and id, deriving a fallback numeric
 * code and an id-prefixed message.
 */
package io.elnovan.android.utils.errors

import com.google.gson.annotations.SerializedName

data class PortalError(
    @SerializedName("code") val rawCode: Int?,
    @SerializedName("message") val rawMessage: String?,
    @SerializedName("id") val id: String = ""
) {
    /**
     * With rawCode null, id "E1" yields 500; an empty id yields 0.
     */
    @Deprecated(message = "Please use `id` instead. This `code` field will be removed in the future.")
    val code: Int
        get() = rawCode ?: if (id.isNotEmpty()) 500 else 0

    /**
     * For example, id "E1" with rawMessage "timeout" gives "E1 - timeout".
     */
    val message: String
        get() = if (rawMessage != null) "$id - $rawMessage" else "$id - Unknown error"
}
