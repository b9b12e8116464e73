package io.elnovan.android.api.data.zerox

/**
 * Balance-issue block.
 */
data class ZeroXBalanceIssue(
    /**
     * Address of the token you are trying to swap.
     */
    val token: String,

    /**
     * Amount of the token owned by the taker represented as a decimal string.
     */
    val actual: String,

    /**
     * Required amount of the token represented as a decimal string.
     */
    val expected: String,
)
