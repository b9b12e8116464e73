/*
 * Describes a peer for JSON exchange: a name, description and url, plus icons as a list of
 * strings, each under its same-named key.
 */
package io.elnovan.android.utils.http.data

import com.google.gson.annotations.SerializedName

data class PeerMetadata(
    @SerializedName("name")
    val name: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("icons")
    val icons: List<String>,
)
