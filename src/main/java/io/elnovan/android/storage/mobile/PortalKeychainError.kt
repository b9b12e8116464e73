/*
 * Errors the keychain hands to its callers in place of lower-level storage failures.
 */
package io.elnovan.android.storage.mobile

sealed class PortalKeychainError(message: String) : Exception(message) {
    object DeserializationError : PortalKeychainError("[PortalKeychain] Unable to deserialize the keychain value.")
}
