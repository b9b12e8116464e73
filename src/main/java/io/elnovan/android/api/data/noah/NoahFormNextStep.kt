/*
 * Holds a form's next step: its id, its step type, and an optional untyped schema map that
 * defaults to null.
 */
package io.elnovan.android.api.data.noah

data class NoahFormNextStep(
    val stepId: String,
    val stepType: NoahFormNextStepType,
    val schema: Map<String, Any>? = null
)
