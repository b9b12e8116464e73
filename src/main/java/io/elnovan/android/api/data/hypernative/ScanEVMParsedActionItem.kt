/*
 * Immutable parsed action item in which every field is nullable and defaults to null, so any
 * subset may be set.
 */
package io.elnovan.android.api.data.hypernative

/**
 * Amounts and prices are typed as Double here, unlike the string amounts in balance changes.
 */
data class ScanEVMParsedActionItem(
    val amountInUsd: Double? = null,      // USD value
    val amount: Double? = null,
    val from: String? = null,
    val to: String? = null,
    val decimals: Int? = null,
    val decimalValue: Int? = null,
    val callIndex: Int? = null,
    val price: Double? = null,
    val priceSource: String? = null
)
