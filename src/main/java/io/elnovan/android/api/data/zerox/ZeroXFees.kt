package io.elnovan.android.api.data.zerox

/**
 * Fees returned during quoting.
 */
data class ZeroXFees(
    /**
     * When using client fees: amount and token in which a client fee is paid.
     */
    val integratorFee: ZeroXFeeDetail? = null,

    /**
     * Multiple levels of client fee.
     */
    val integratorFees: List<ZeroXFeeDetail>? = null,

    /**
     * When using API-level fees.
     */
    val zeroExFee: ZeroXFeeDetail? = null,

    /**
     * Gas fee: amount, token, and type.
     */
    val gasFee: ZeroXFeeDetail? = null,
)
