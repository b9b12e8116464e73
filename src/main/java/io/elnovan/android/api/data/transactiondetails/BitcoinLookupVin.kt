/*
 * One transaction input, naming the output it spends by txid and vout index; prevout defaults to
 * null when not given.
 */
package io.elnovan.android.api.data.transactiondetails

data class BitcoinLookupVin(
    val txid: String,
    val vout: Int,
    val prevout: BitcoinLookupPrevout? = null,
    val scriptsig: String,
    val witness: List<String>,
    val sequence: Long,
)
