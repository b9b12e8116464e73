package io.elnovan.android.api.data.hypernative

/**
 * Reputation data for a token.
 */
data class ScanTokensReputation(
    val recommendation: String? = null,
)
