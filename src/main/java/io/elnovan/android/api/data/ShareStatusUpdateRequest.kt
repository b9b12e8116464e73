/*
 * Request body pairing a status with backup and signing share pair ids; either id list may be
 * null.
 */
package io.elnovan.android.api.data

data class ShareStatusUpdateRequest(
    val backupSharePairIds: List<String>?,
    val signingSharePairIds: List<String>?,
    val status: PortalMpcShareStatus,
)
