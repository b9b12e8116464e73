/*
 * One compiled instruction: programIdIndex and each accounts entry are positions in the enclosing
 * message's accountKeys.
 */
package io.elnovan.android.api.data.hypernative

data class ScanSolanaInstruction(
    val accounts: List<Int>,
    val data: String,
    val programIdIndex: Int
)
