/*
 * Wraps nullable hash data and a nullable error, so callers must check both.
 */
package io.elnovan.android.storage.cloud.google.data

data class CustodianClientHashesResponse(
    val data: CustodianClientHashes?,
    val error: CustodianClientHashesResponseError?
)
