/*
 * Carries only a message and extends Throwable directly rather than Exception.
 */
package io.elnovan.android.exceptions

class GDriveAuthError(message: String) : Throwable(message)
