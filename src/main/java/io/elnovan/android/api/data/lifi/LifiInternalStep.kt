package io.elnovan.android.api.data.lifi

/**
 * Internal step structure.
 */
data class LifiInternalStep(
    val id: String,
    val type: LifiStepType,
    val tool: String,
    val toolDetails: LifiToolDetails,
    val action: LifiAction,
    val estimate: LifiEstimate
)
