package io.elnovan.android.connect.data

/**
 * Like SessionMessageData, but params is typed Any, so callers must check and cast it.
 */
data class SessionRequestData(val id: String, val topic: String, val params: Any)
