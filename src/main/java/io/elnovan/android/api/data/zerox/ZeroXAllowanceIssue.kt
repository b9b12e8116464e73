package io.elnovan.android.api.data.zerox

/**
 * Allowance-issue block.
 */
data class ZeroXAllowanceIssue(
    /**
     * Current allowance of the spender represented as a decimal string.
     */
    val actual: String,

    /**
     * Address of the contract that would be required to use the token.
     */
    val spender: String,
)
