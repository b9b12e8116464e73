/*
 * Two subtypes keep the text and numeric forms of funcId apart, and ScanSolanaFuncIdDeserializer
 * picks one for each JSON value.
 */
package io.elnovan.android.api.data.hypernative

// funcId can be either a string or a list of byte values
sealed class ScanSolanaFuncId {
    data class StringValue(val value: String) : ScanSolanaFuncId()
    data class BytesValue(val value: List<Int>) : ScanSolanaFuncId()
}
