/*
 * Identifies a relying party by a display name and an id, both mutable.
 */
package io.elnovan.android.storage.cloud.passkey.data

data class RelyingParty(
    var name: String,
    var id: String
)
