/*
 * Describes a transfer's source transaction: its hash and explorer link, the amount and token
 * sent, the chain, and optional gas, timing and included-step details.
 */
package io.elnovan.android.api.data.lifi

/**
 * Only txHash, txLink, amount, token and chainId are required; every other field defaults to null,
 * so callers must handle absent USD, gas, timestamp, value and step data. Amounts, gas figures and
 * chainId are held as strings, while timestamp is an Int.
 */
data class LifiTransactionInfo(
    /**
     * The on-chain transaction hash of the submitted source transaction (and the fulfilling
     * destination transaction, if the status is DONE).
     */
    val txHash: String,

    /**
     * A link to the transaction on LiFi's explorer (scan)
     */
    val txLink: String,

    /**
     * The amount that was sent in the source transaction
     */
    val amount: String,

    /**
     * Optional USD value of the amount
     */
    val amountUSD: String? = null,

    /**
     * The token that was sent in the source transaction
     */
    val token: LifiToken,

    /**
     * ID of the source blockchain.
     */
    val chainId: String,

    /**
     * Optional gas token (native token, e.g. ETH)
     */
    val gasToken: LifiToken? = null,

    /**
     * Optional gas spent on the source chain
     */
    val gasAmount: String? = null,

    /**
     * Optional USD value of gas spent
     */
    val gasAmountUSD: String? = null,

    /**
     * Optional gas price of the source transaction
     */
    val gasPrice: String? = null,

    /**
     * Optional gas units used of the source transaction
     */
    val gasUsed: String? = null,

    /**
     * Optional timestamp (unix) when the source transaction was received
     */
    val timestamp: Int? = null,

    /**
     * Optional value (native token, e.g. ETH) of the source chain that was sent as part of the transaction
     */
    val value: String? = null,

    /**
     * Optional information of swap or bridge steps included in the transfer.
     */
    val includedSteps: List<LifiIncludedSwapStep>? = null
)
