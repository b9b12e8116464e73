/*
 * Describes a user by name, display name and string id, all mutable.
 */
package io.elnovan.android.storage.cloud.passkey.data

data class User(
    var name: String,
    var displayName: String,
    var id: String
)
