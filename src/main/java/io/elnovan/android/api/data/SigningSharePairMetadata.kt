/*
 * Describes one signing share pair by its creation time string, identifier and completion status.
 */
package io.elnovan.android.api.data

data class SigningSharePairMetadata(
    val createdAt: String,
    val id: String,
    val status: ShareStatus,
)
