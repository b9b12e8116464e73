/*
 * Detailed transfer states that give the reason a transfer is waiting or has failed, or how it
 * ended.
 */
package io.elnovan.android.api.data.lifi

/**
 * Two WAIT_ values mark pending confirmations, three values mark unavailability or errors, and
 * COMPLETED, PARTIAL and REFUNDED mark outcomes, with REFUND_IN_PROGRESS before REFUNDED.
 */
enum class LifiTransferSubstatus {
    /**
     * The transaction has been submitted and is pending source chain confirmations
     */
    WAIT_SOURCE_CONFIRMATIONS,

    /**
     * The transaction has been submitted and is pending destination chain transaction
     */
    WAIT_DESTINATION_TRANSACTION,

    /**
     * The requested bridge is not available
     */
    BRIDGE_NOT_AVAILABLE,

    /**
     * Either the source chain or destination chain is not available
     */
    CHAIN_NOT_AVAILABLE,

    /**
     * The refund is in progress
     */
    REFUND_IN_PROGRESS,

    /**
     * An error occurred during the transfer
     */
    UNKNOWN_ERROR,

    /**
     * The transfer has been completed successfully
     */
    COMPLETED,

    /**
     * The transfer has been partially completed (e.g., the user received bridged tokens on destination chain)
     */
    PARTIAL,

    /**
     * The transfer has been refunded
     */
    REFUNDED;
}
