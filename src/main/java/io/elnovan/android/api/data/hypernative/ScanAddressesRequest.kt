/*
 * Input for an address scan; screenerPolicyId defaults to null when omitted.
 */
package io.elnovan.android.api.data.hypernative

data class ScanAddressesRequest(
    val addresses: List<String>,
    val screenerPolicyId: String? = null,
)
