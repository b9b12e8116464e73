/*
 * Wraps one required content hash string as the form's metadata.
 */
package io.elnovan.android.api.data.noah

data class NoahFormMetadata (
    val contentHash: String
)
