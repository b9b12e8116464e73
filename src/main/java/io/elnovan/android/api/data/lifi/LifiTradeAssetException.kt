/*
 * Defines the closed set of errors a LiFi trade can report: fixed-message singletons for setup and
 * route problems, and classes that build their message from an API detail, a transaction hash or a
 * polling cause.
 */
package io.elnovan.android.api.data.lifi

/**
 * Sealed, so a when over these subtypes can be exhaustive; message and cause pass straight to
 * Exception.
 */
sealed class LifiTradeAssetException(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause) {

    object MissingSigner : LifiTradeAssetException(
        "Lifi.tradeAsset requires a signAndSendTransaction closure (injected by Portal)."
    )

    object MissingConfirmation : LifiTradeAssetException(
        "Lifi.tradeAsset requires a waitForConfirmation closure (injected by Portal)."
    )

    object NoRoutesFound : LifiTradeAssetException(
        "No routes were returned for the requested trade."
    )

    object RouteIndexOutOfBounds : LifiTradeAssetException(
        "The provided routeIndex is out of bounds."
    )

    object RouteHasNoSteps : LifiTradeAssetException(
        "The selected route contains no steps."
    )

    object MissingTransactionRequest : LifiTradeAssetException(
        "The route step did not contain a transaction request to sign."
    )

    object InvalidTransactionRequest : LifiTradeAssetException(
        "The route step's transaction request was missing required fields or contained an invalid value."
    )

    class ApiError(detail: String) : LifiTradeAssetException(
        "LiFi API error: $detail."
    )

    /**
     * The message gains a Last error suffix only when cause has a non-null message; with no cause
     * it ends at LiFi status.
     */
    class PollTimeout(cause: Throwable? = null) : LifiTradeAssetException(
        "Timed out while polling LiFi status.${cause?.message?.let { " Last error: $it" } ?: ""}",
        cause
    )

    /**
     * Unlike PollTimeout, the cause is required and its message is always interpolated, so a null
     * message prints as null.
     */
    class PollFailed(cause: Throwable) : LifiTradeAssetException(
        "LiFi status polling failed after repeated errors. Last error: ${cause.message}",
        cause
    )

    class TransactionConfirmationFailed(txHash: String) : LifiTradeAssetException(
        "On-chain confirmation failed for transaction: $txHash."
    )

    class LifiTransferFailed(detail: String) : LifiTradeAssetException(
        "LiFi transfer FAILED: $detail."
    )
}
