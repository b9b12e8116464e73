/*
 * Defines a closed set of failures for the high-level yield deposit and withdraw flows. Each case
 * fixes its own message, and most carry the value that failed, such as a chain, key, yield id or
 * field name. Because the class is sealed, a `when` over these cases can be exhaustive without an
 * else branch.
 */
package io.elnovan.android.yield

/**
 * Thrown when a high-level Yield action or its transaction handler fails validation
 * or the low-level transport rejects.
 */
sealed class YieldXyzActionException(message: String) : Exception(message) {

    /**
     * Object cases are single shared instances, so callers can match them with `is` or `==`;
     * data-class cases compare by the value they carry.
     */
    object PortalNotInitialized :
        YieldXyzActionException("Portal dependency is not set for high-level deposit/withdraw.")

    object EmptyYieldId : YieldXyzActionException("yieldId is required and must not be empty.")

    /**
     * The message names the expected CAIP-2 form, a namespace and a reference joined by a colon,
     * such as eip155:1.
     */
    data class InvalidChainId(val chain: String) :
        YieldXyzActionException(
            "chain must be a full CAIP-2 id (e.g. eip155:1). Received: \"$chain\""
        )

    /**
     * The key must match a Portal yield default exactly, so it is built from the chain and token
     * as given.
     */
    data class NoYieldForChainToken(val key: String) :
        YieldXyzActionException(
            "No default yield for key \"$key\". Use chain and token exactly as in the Portal yield defaults."
        )

    data class YieldNotFound(val yieldId: String) :
        YieldXyzActionException("Yield \"$yieldId\" was not found.")

    data class AddressUnavailable(val chain: String) :
        YieldXyzActionException(
            "No wallet address available for chain \"$chain\". Create or load a wallet first."
        )

    object NoTransactions :
        YieldXyzActionException("No transactions in yield action response.")

    data class MissingTransactionField(val field: String) :
        YieldXyzActionException("Transaction is missing required field: $field.")

    data class UnsupportedNetwork(val network: String) :
        YieldXyzActionException(
            "Unsupported network for high-level deposit/withdraw: $network."
        )

    object InvalidSignResponse :
        YieldXyzActionException("Invalid response from signing/sending the transaction.")

    object InvalidUnsignedTransaction :
        YieldXyzActionException("unsignedTransaction is not valid JSON and could not be parsed.")

    data class NoValidators(val yieldId: String) :
        YieldXyzActionException("No validators found for yieldId \"$yieldId\".")

    /**
     * Unlike the other cases, this one has no fixed text: the supplied errorMessage becomes the
     * exception message as is.
     */
    data class ApiError(val errorMessage: String) : YieldXyzActionException(errorMessage)
}
