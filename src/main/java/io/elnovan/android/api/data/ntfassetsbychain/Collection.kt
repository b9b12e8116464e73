/*
 * Holds a collection's name, image URL and an optional description.
 */
package io.elnovan.android.api.data.ntfassetsbychain

data class Collection(
    val name: String,
    val description: String?,
    val imageUrl: String
)
