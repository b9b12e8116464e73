/*
 * Groups the chain ID, request method and untyped params of one signing request.
 */
package io.elnovan.android.provider.signers.data

import io.elnovan.android.provider.data.EthRequestMethods

data class SigningRequestArguments(
    val chainId: Int,
    val method: EthRequestMethods,
    val params: Any,
)
