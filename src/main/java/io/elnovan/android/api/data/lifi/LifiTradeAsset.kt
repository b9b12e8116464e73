package io.elnovan.android.api.data.lifi

import com.google.gson.JsonElement

/**
 * One step of a route; transactionRequest is filled once the step details have been fetched.
 */
data class LifiStep(
    val id: String,
    val type: LifiStepType,
    val tool: String,
    val toolDetails: LifiToolDetails,
    val action: LifiAction,
    val estimate: LifiEstimate? = null,
    val integrator: String? = null,
    val referrer: String? = null,
    val includedSteps: List<LifiInternalStep>? = null,
    val transactionRequest: JsonElement? = null
)

/**
 * Kinds of step; constant names are the lowercase wire values.
 */
enum class LifiStepType {
    swap,
    cross,
    lifi,
    protocol
}

/**
 * The error a tool gave for one subpath of a failed route.
 */
data class LifiSubpathError(
    val errorType: LifiErrorType? = null,
    val code: LifiErrorCode? = null,
    val action: LifiAction? = null,
    val tool: String? = null,
    val message: String? = null
)

/**
 * LiFi route step details response
 */
data class LifiStepTransactionResponse(
    val data: LifiStepTransactionData? = null,
    val error: String? = null
)

/**
 * LiFi route step details data
 */
data class LifiStepTransactionData(
    val rawResponse: LifiStep
)
