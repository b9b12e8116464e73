/*
 * Immutable data class holding an app's description, URL, icon list and name.
 */
package io.elnovan.android.connect.data

data class Metadata(
    val description: String,
    val url: String,
    val icons: List<String>,
    val name: String,
)
