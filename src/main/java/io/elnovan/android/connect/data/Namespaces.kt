/*
 * Wraps one nullable eip155 entry; null means no Eip155 value is present.
 */
package io.elnovan.android.connect.data

data class Namespaces(
    val eip155: Eip155?
)
