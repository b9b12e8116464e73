/*
 * An Exception that carries only a message and adds no state of its own.
 */
package io.elnovan.android.storage.cloud.google

class UserRecoverableGDriveException(message: String): Exception(message)
