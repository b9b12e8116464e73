/*
 * Records whether a disconnect was started by the user.
 */
package io.elnovan.android.connect.data

data class DisconnectData(val userInitiated: Boolean)
