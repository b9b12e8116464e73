/*
 * Wraps payin initiation data with optional metadata whose values are typed as Any.
 */
package io.elnovan.android.api.data.noah

data class NoahInitiatePayinResponse(
    val data: NoahInitiatePayinData,
    val metadata: Map<String, Any>? = null
)
