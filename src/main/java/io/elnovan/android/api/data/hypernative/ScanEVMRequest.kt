/*
 * Request for an EVM transaction scan; only the transaction is required, and every other option
 * defaults to null.
 */
package io.elnovan.android.api.data.hypernative

data class ScanEVMRequest(
    val transaction: ScanEVMTransaction,
    val url: String? = null,
    val blockNumber: Int? = null,
    val validateNonce: Boolean? = null,
    val showFullFindings: Boolean? = null,
    val policy: String? = null,
)
