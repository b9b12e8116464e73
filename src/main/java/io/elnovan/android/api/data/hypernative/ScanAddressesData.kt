/*
 * Holds the rawResponse list of ScanAddressesItem values; the list may be empty.
 */
package io.elnovan.android.api.data.hypernative

data class ScanAddressesData(
    val rawResponse: List<ScanAddressesItem>,
)
