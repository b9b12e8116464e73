/*
 * Holds one wallet share's creation time, its identifier and its pairing status.
 */
package io.elnovan.android.storage.mobile

import io.elnovan.android.api.data.PortalSharePairStatus

data class PortalKeychainClientMetadataWalletShare(
    val createdAt: String,
    val id: String,
    val status: PortalSharePairStatus
)
