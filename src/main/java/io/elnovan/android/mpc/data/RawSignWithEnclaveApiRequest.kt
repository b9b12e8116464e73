/*
 * Pairs the raw signing parameters with a key share as one immutable request value.
 */
package io.elnovan.android.mpc.data

data class RawSignWithEnclaveApiRequest(
    val params: String, val share: String
)
