/*
 * Holds one flag raised on a scanned address; only title, flagId and severity lack defaults.
 */
package io.elnovan.android.api.data.hypernative

data class ScanAddressesFlag(
    val title: String,
    val flagId: String,
    val chain: String? = null,
    val evmChainId: String? = null,
    val severity: String,
    val events: List<ScanAddressesEvent>? = null,
    val lastUpdate: String? = null,
)
