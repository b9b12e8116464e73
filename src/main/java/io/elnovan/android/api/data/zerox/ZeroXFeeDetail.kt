package io.elnovan.android.api.data.zerox

/**
 * Free-form fee-detail block. `integratorFee` and `gasFee` share this shape.
 */
data class ZeroXFeeDetail(
    val amount: String? = null,
    val token: String? = null,
    val type: String? = null,
)
