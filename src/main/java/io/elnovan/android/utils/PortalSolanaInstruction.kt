/*
 * One compiled instruction whose account and program indices point into accountKeys.
 */
package io.elnovan.android.utils

data class PortalSolanaInstruction(
    val programIdIndex: Int,
    val accounts: List<Int>,
    val data: String)
