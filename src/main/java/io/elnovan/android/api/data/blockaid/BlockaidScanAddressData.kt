/*
 * Wraps the raw address-scan response in one field, declared non-null.
 */
package io.elnovan.android.api.data.blockaid

data class BlockaidScanAddressData(
    val rawResponse: BlockaidScanAddressRawResponse
)
