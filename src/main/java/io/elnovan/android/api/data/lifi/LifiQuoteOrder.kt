/*
 * Lists the two priorities by which a LiFi quote can be ordered.
 */
package io.elnovan.android.api.data.lifi

/**
 * Prioritized quote ordering.
 */
enum class LifiQuoteOrder {
    FASTEST,
    CHEAPEST,
}
