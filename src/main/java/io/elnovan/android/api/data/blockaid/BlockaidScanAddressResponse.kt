package io.elnovan.android.api.data.blockaid

/**
 * Blockaid scan Address response; data and error both default to null.
 */
data class BlockaidScanAddressResponse(
    val data: BlockaidScanAddressData? = null,
    val error: String? = null
)
