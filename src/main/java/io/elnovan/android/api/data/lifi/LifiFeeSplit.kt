package io.elnovan.android.api.data.lifi

/**
 * Fee split information.
 */
data class LifiFeeSplit(
    val integratorFee: String? = null,
    val lifiFee: String? = null
)
