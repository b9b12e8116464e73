/*
 * Groups actions parsed from a scanned EVM transaction into nullable lists; the approve list is
 * read from the JSON key "Approve", separately from approval.
 */
package io.elnovan.android.api.data.hypernative

import com.google.gson.annotations.SerializedName

data class ScanEVMParsedActions(
    val ethValues: List<ScanEVMParsedActionItem>? = null,
    val tokenValues: List<ScanEVMParsedActionItem>? = null,
    val nftValues: List<ScanEVMParsedActionItem>? = null,
    val approval: List<ScanEVMApprovalItem>? = null,
    @SerializedName("Approve")
    val approve: List<ScanEVMApproveItem>? = null,
)
