/*
 * Holds a custodian's id and name as read from a client response.
 */
package io.elnovan.android.api.data

data class ClientResponseCustodian(
    val id: String,
    val name: String,
)
