/*
 * Declares a plain Throwable, not an Exception, whose nullable message passes unchanged to the
 * base class.
 */
package io.elnovan.android.storage.cloud.google.data

class StorageAuthError(message: String?) : Throwable(message)
