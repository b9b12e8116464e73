/*
 * Wraps a Long id, unlike the string ids elsewhere, with a Params value.
 */
package io.elnovan.android.connect.data

data class SessionProposal(val id: Long, val params: Params)
