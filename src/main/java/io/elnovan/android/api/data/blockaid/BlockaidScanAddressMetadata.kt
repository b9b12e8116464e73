/*
 * Holds address-scan metadata whose single domain field defaults to null.
 */
package io.elnovan.android.api.data.blockaid

data class BlockaidScanAddressMetadata(
    val domain: String? = null
)
