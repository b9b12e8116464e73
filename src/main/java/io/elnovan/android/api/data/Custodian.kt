/*
 * Pairs a custodian's id with its name; both are required.
 */
package io.elnovan.android.api.data

data class Custodian(
    val id: String,
    val name: String,
)
