/*
 * Holds the outcome of an EVM risk scan as an immutable value. Only recommendation is required, so
 * every other field may be null when absent, and balanceChanges groups its change lists under
 * string keys.
 */
package io.elnovan.android.api.data.hypernative

data class ScanEVMRiskData(
    val assessmentId: String? = null,
    val assessmentTimestamp: String? = null,
    val recommendation: String,
    val findings: List<ScanEVMFinding>? = null,
    val involvedAssets: List<ScanEVMAsset>? = null,
    val balanceChanges: Map<String, List<ScanEVMBalanceChange>>? = null,
    val parsedActions: ScanEVMParsedActions? = null,
    val blockNumber: Int? = null,
    val trace: List<ScanEVMTrace>? = null,
    val riIds: List<String>? = null
)
