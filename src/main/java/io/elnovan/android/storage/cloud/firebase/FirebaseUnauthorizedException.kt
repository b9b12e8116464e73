/*
 * Exception type for unauthorized Firebase access; it only forwards its message to Exception.
 */
package io.elnovan.android.storage.cloud.firebase

class FirebaseUnauthorizedException(message: String) : Exception(message)
