/*
 * Describes one media item with four string fields and an Int byte count.
 */
package io.elnovan.android.api.data

data class Media(
    val gateway: String,
    val thumbnail: String,
    val raw: String,
    val format: String,
    val bytes: Int
)
