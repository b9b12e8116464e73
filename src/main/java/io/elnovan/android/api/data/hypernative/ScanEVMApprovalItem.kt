/*
 * Holds one token approval entry as an immutable value, with value-based equality and copy from
 * the data class.
 */
package io.elnovan.android.api.data.hypernative

/**
 * Every property is nullable and defaults to null, so an instance can be built from any subset of
 * fields, even none.
 */
data class ScanEVMApprovalItem(
    val tokenName: String? = null,
    val tokenSymbol: String? = null,
    val tokenAddress: String? = null,
    val tokenTotalSupply: Double? = null,
    val tokenMarketCap: Double? = null,
    val tokenTotalVolume: Double? = null,
    val amountInUsd: Double? = null,
    val amount: Double? = null,
    val amountAfterDecimals: Double? = null,
    val tokenId: Int? = null,
    val owner: String? = null,
    val spender: String? = null,
    val isNft: Boolean? = null,
    val priceSource: String? = null,
    val logIndex: Int? = null,
    val action: String? = null,
)
