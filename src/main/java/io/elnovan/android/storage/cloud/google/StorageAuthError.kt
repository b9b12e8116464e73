/*
 * Wraps a Google sign-in failure as a Throwable with an optional message.
 */
package io.elnovan.android.storage.cloud.google

class StorageAuthError(message: String?) : Throwable(message)
