/*
 * Checks the keychain by running validateOperations, and any exception it throws reaches the
 * caller.
 */
package io.elnovan.android.mpc

suspend fun Mpc.validateSolanaWalletKeychain() {
    keychain.validateOperations()
}
