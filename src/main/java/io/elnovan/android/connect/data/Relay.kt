/*
 * Holds a single non-null protocol string; equality compares that value.
 */
package io.elnovan.android.connect.data

data class Relay(
    val protocol: String
)
