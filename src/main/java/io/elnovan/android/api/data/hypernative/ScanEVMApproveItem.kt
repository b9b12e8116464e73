/*
 * Pairs optional from and to strings, both null unless given.
 */
package io.elnovan.android.api.data.hypernative

data class ScanEVMApproveItem(
    val from: String? = null,
    val to: String? = null,
)
