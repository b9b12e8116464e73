/*
 * Carries an image record as an id, a filename and its data held as a String.
 */
package io.elnovan.android.api.data

data class DappImage(
    val id: String,
    val filename: String,
    val data: String
)
