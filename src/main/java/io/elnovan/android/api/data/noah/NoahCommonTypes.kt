package io.elnovan.android.api.data.noah

// Common Types

/**
 * One line of a quote's breakdown: what it is for, and its amount and currency as strings.
 */
data class NoahTransactionBreakdownItem(
    val type: String? = null,
    val amount: String? = null,
    val currency: String? = null,
)
