package io.elnovan.android.api.data.lifi

/**
 * Information about an included swap step.
 */
data class LifiIncludedSwapStep(
    val tool: String? = null,
    val toolDetails: LifiToolDetails? = null,
    val fromAmount: String? = null,
    val fromToken: LifiToken? = null,
    val toAmount: String? = null,
    val toToken: LifiToken? = null,
    val bridgedAmount: String? = null
)
