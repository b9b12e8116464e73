/*
 * Defines a sealed set of exceptions that EvmAccountType throws during the upgrade flow, each with
 * a fixed message. Because the hierarchy is sealed, callers can match every failure exhaustively
 * with a when expression.
 */
package io.elnovan.android.evmaccounttype

/**
 * The message goes straight to Exception. Subclasses keep no fields, so chainId and status are
 * available only inside the message text.
 */
sealed class EvmAccountTypeError(message: String) : Exception(message) {
    /**
     * Portal is not initialized
     */
    class PortalNotInitialized : EvmAccountTypeError(
        "Portal is not initialized. Cannot perform EVM account type operations."
    )

    /**
     * Unsupported chain namespace for EIP-7702 upgrade
     */
    class UnsupportedChainNamespace(chainId: String) : EvmAccountTypeError(
        "Unsupported chain namespace for chainId: $chainId. Only eip155 is supported."
    )

    /**
     * Invalid account type for upgrade
     */
    class InvalidAccountType(status: String) : EvmAccountTypeError(
        "Invalid account type: $status. Expected EIP_155_EOA for upgrade."
    )

    /**
     * Invalid signature response
     */
    class InvalidSignatureResponse : EvmAccountTypeError(
        "Invalid signature response from rawSign. Expected a String result."
    )

    /**
     * Invalid transaction response
     */
    class InvalidTransactionResponse : EvmAccountTypeError(
        "Invalid transaction response: transactionHash is null in the API response."
    )
}
