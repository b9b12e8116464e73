/*
 * Wraps the simulated payin data, plus a metadata map that may be null and whose values are
 * untyped.
 */
package io.elnovan.android.api.data.noah

data class NoahSimulatePayinResponse(
    val data: NoahSimulatePayinData,
    val metadata: Map<String, Any>? = null,
)
