/*
 * Like Metadata, but name and description may be null here.
 */
package io.elnovan.android.connect.data

data class PeerMetadata(
    val name: String?,
    val description: String?,
    val url: String,
    val icons: List<String>
)
