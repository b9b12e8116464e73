package io.elnovan.android.api.data.zerox

/**
 * One leg of a swap's fill path.
 */
data class ZeroXFill(
    /**
     * Token being sold.
     */
    val from: String,

    /**
     * Token being bought.
     */
    val to: String,

    /**
     * Liquidity source.
     */
    val source: String,

    /**
     * Proportion of the total trade the market allocates to this source.
     */
    val proportionBps: String,
)
