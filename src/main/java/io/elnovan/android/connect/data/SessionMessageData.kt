/*
 * Pairs a string id and topic with a SessionProposal carried as params.
 */
package io.elnovan.android.connect.data

data class SessionMessageData(
    val id: String,
    val topic: String,
    val params: SessionProposal
)
