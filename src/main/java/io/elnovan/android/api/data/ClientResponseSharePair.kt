/*
 * Immutable record of a share pair holding id, creation string and status, but no backup method.
 */
package io.elnovan.android.api.data

data class ClientResponseSharePair(
    val id: String,
    val createdAt: String,
    val status: PortalSharePairStatus
)
