package io.elnovan.android.api.data.hypernative

/**
 * Arrays of actions parsed from the transaction.
 */
data class ScanSolanaParsedActions(
    val ethValues: List<ScanSolanaParsedActionItem>? = null,
    val tokenValues: List<ScanSolanaParsedActionItem>? = null,
    val nftValues: List<ScanSolanaParsedActionItem>? = null
)
