/*
 * Wraps the raw EIP-712 scan response in one required field.
 */
package io.elnovan.android.api.data.hypernative

data class ScanEip712Data(
    val rawResponse: ScanEip712RawResponse,
)
