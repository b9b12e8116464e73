/*
 * Holds address and chainId strings beside the id, topic and SessionProposal params.
 */
package io.elnovan.android.connect.data

data class SessionResponseData(
    val address: String,
    val id: String,
    val topic: String,
    val chainId: String,
    val params: SessionProposal
)
