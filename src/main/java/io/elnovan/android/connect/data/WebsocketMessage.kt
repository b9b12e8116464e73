/*
 * Pairs an event name with its data, carried as a plain string.
 */
package io.elnovan.android.connect.data

data class WebsocketMessage(
    val event: String,
    val data: String
)
