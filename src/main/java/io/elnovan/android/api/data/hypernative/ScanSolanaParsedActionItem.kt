package io.elnovan.android.api.data.hypernative

/** Item from the parsed action arrays (ethValues, tokenValues, nftValues). */
data class ScanSolanaParsedActionItem(
    val amountInUsd: Double? = null,
    val amount: Double? = null,
    val from: String? = null,
    val to: String? = null,
    val decimals: Int? = null,
    val decimalValue: Int? = null,
    val callIndex: Int? = null,
    val price: Double? = null,
    val priceSource: String? = null
)
