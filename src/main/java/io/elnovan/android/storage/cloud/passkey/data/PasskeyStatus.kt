/*
 * Three passkey states, each carrying a readable lowercase label in status.
 */
package io.elnovan.android.storage.cloud.passkey.data

enum class PasskeyStatus(val status: String) {
  NotRegistered("not registered"),
  Registered("registered"),
  RegisteredWithCredential("registered with credential"),
}
