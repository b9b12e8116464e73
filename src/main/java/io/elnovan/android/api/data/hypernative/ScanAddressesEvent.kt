/*
 * Describes one event; only eventId, title and severity are required, and the six other fields
 * default to null.
 */
package io.elnovan.android.api.data.hypernative

data class ScanAddressesEvent(
    val eventId: String,
    val address: String? = null,
    val occurredAt: String? = null,
    val title: String,
    val severity: String,
    val category: String? = null,
    val chain: String? = null,
    val evmChainId: String? = null,
    val description: String? = null,
)
