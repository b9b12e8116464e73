/*
 * Runs keychain operation validation; any thrown error reaches the caller.
 */
package io.elnovan.android.mpc

internal suspend fun Mpc.keychainValidation() {
    this.keychain.validateOperations()
}
