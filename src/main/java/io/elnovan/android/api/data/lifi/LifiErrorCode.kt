/*
 * Lists the error codes as fixed constants. Ordinals follow declaration order, so reordering them
 * changes ordinal() results.
 */
package io.elnovan.android.api.data.lifi

enum class LifiErrorCode {
    NO_POSSIBLE_ROUTE,
    INSUFFICIENT_LIQUIDITY,
    TOOL_TIMEOUT,
    UNKNOWN_ERROR,
    RPC_ERROR,
    AMOUNT_TOO_LOW,
    AMOUNT_TOO_HIGH,
    FEES_HIGHER_THAN_AMOUNT,
    DIFFERENT_RECIPIENT_NOT_SUPPORTED,
    TOOL_SPECIFIC_ERROR,
    CANNOT_GUARANTEE_MIN_AMOUNT,
    RATE_LIMIT_EXCEEDED,
}
