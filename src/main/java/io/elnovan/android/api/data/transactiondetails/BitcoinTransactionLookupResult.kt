/*
 * Result of looking up one Bitcoin transaction, joining its confirmation status with its inputs
 * and outputs, which Gson fills as lists of BitcoinLookupVin and BitcoinLookupVout.
 */
package io.elnovan.android.api.data.transactiondetails

data class BitcoinTransactionLookupResult(
    val txid: String,
    val version: Int,
    val size: Int,
    val weight: Int,
    val locktime: Int,
    val fee: Int,
    val status: BitcoinTransactionLookupStatus,
    val vin: List<BitcoinLookupVin>,
    val vout: List<BitcoinLookupVout>,
)
