/*
 * Holds a transaction's method name, transaction params, result and a required id.
 */
package io.elnovan.android.components.webview.data

import io.elnovan.android.provider.data.EthTransactionParam

data class TransactionCompletionResult(
    var method: String,
    var params: List<EthTransactionParam>,
    var result: Any,
    var id: String
)
