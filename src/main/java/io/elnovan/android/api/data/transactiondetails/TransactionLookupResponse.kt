/*
 * Holds the looked-up transaction under the key for its kind; only the one that matches the chain
 * is set, and the others stay null.
 */
package io.elnovan.android.api.data.transactiondetails

data class TransactionLookupResponse(
    val evmTransaction: EvmTransactionLookupResult? = null,
    val evmUserOperation: EvmUserOperationLookupResult? = null,
    val solanaTransaction: SolanaTransactionLookupResult? = null,
    val bitcoinTransaction: BitcoinTransactionLookupResult? = null,
    val tronTransaction: TronTransactionLookupResult? = null,
)
