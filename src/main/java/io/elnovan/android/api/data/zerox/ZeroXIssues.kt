package io.elnovan.android.api.data.zerox

/**
 * Liquidity/balance diagnostic emitted by the 0x API. Any subset of fields may be present.
 */
data class ZeroXIssues(
    /**
     * Allowance issues.
     */
    val allowance: ZeroXAllowanceIssue? = null,

    /**
     * Balance issues.
     */
    val balance: ZeroXBalanceIssue? = null,

    /**
     * Could not fully simulate the entire swap.
     */
    val simulationIncomplete: Boolean? = null,

    /**
     * Sources passed as `excludedSources` that do not exist.
     */
    val invalidSourcesPassed: List<String>? = null,
)
