/*
 * Holds one address's scan result: address, recommendation and severity are required, while flags,
 * exposures and interactions default to null.
 */
package io.elnovan.android.api.data.hypernative

data class ScanAddressesItem(
    val address: String,
    val recommendation: String,
    val severity: String,
    val chain: String? = null,
    val category: String? = null,
    val flags: List<ScanAddressesFlag>? = null,
    val exposures: List<ScanAddressesExposure>? = null,
    val flaggedInteractions: List<ScanAddressesFlaggedInteraction>? = null,
)
