/*
 * Holds an Ethereum request's method, params and result, with an optional id that defaults to
 * null.
 */
package io.elnovan.android.components.webview.data

import io.elnovan.android.provider.data.EthRequestMethods

data class RequestCompletionResult(
    var method: EthRequestMethods,
    var params: List<Any>,
    var result: Any,
    var id: String? = null
)
