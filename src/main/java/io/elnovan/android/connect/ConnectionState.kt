/*
 * Lists four connection states: two settled and two in transition.
 */
package io.elnovan.android.connect

enum class ConnectionState {
    Connected,
    Connecting,
    Disconnected,
    Disconnecting
}
