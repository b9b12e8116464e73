/*
 * Carries a required recommendation plus optional assessment details, parsed actions and call
 * traces, each defaulting to null.
 */
package io.elnovan.android.api.data.hypernative

data class ScanEip712RiskData(
    val assessmentId: String? = null,
    val assessmentTimestamp: String? = null,
    val recommendation: String,
    val parsedActions: ScanEip712ParsedActions? = null,
    val trace: List<ScanEip712Trace>? = null,
    val riIds: List<String>? = null
)
