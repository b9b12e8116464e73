/*
 * Wraps a single connection uri string in an immutable value.
 */
package io.elnovan.android.connect.data

data class ConnectData(val uri: String)
