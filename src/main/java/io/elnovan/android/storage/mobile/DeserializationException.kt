/*
 * Signals that a stored keychain value could not be turned back into its data class.
 */
package io.elnovan.android.storage.mobile

class DeserializationException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
