package io.elnovan.android.api.data.lifi

/**
 * Metadata holding the integrator.
 */
data class LifiMetadata(
    val integrator: String? = null
)
