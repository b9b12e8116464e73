/*
 * Immutable client record whose backup and signing statuses may be null.
 */
package io.elnovan.android.api.data

data class Client(
    val id: String,
    val address: String,
    val custodian: Custodian,
    val backupStatus: String?,
    val signingStatus: String?,
)
