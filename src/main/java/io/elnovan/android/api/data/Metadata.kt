/*
 * Holds name, description and image, and only external_url may be null.
 */
package io.elnovan.android.api.data

data class Metadata(
    val name: String,
    val description: String,
    val image: String,
    val external_url: String?
)
