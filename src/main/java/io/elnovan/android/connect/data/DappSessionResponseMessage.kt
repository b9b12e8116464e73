/*
 * Pairs an event name string with its session response data.
 */
package io.elnovan.android.connect.data

data class DappSessionResponseMessage(val event: String, val data: SessionResponseData)
