/*
 * Gson maps the JSON id and topic keys to these fields, and BigInteger holds ids of any size
 * without overflow.
 */
package io.elnovan.android.utils.http.data

import com.google.gson.annotations.SerializedName
import java.math.BigInteger

data class DisconnectResult(
    @SerializedName("id")
    val id: BigInteger,
    @SerializedName("topic")
    val topic: String,
)
