/*
 * Holds the outcome of a Solana transaction risk scan, with findings, assets, balance changes,
 * parsed actions and call traces each kept in its own nested data class.
 */
package io.elnovan.android.api.data.hypernative

/**
 * Only recommendation is required, and every other field defaults to null, so callers must
 * null-check them.
 */
data class ScanSolanaRiskData(
    val assessmentId: String? = null,
    val assessmentTimestamp: String? = null,
    val recommendation: String,
    val expectedStatus: String? = null,
    val findings: List<ScanSolanaFinding>? = null,
    val involvedAssets: List<ScanSolanaAsset>? = null,
    val balanceChanges: Map<String, List<ScanSolanaBalanceChange>>? = null,
    val parsedActions: ScanSolanaParsedActions? = null,
    val blockNumber: Int? = null,
    val trace: List<ScanSolanaTrace>? = null,
    val riIds: List<String>? = null,
)
