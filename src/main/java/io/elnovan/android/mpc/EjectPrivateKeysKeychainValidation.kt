/*
 * Exposes the Mpc keychain's operation check as a callable object.
 */
package io.elnovan.android.mpc

class EjectPrivateKeysKeychainValidation(
    private val mpc: Mpc
) {
    operator fun invoke() {
        mpc.keychain.validateOperations()
    }
}
