/*
 * Runs the same keychain validateOperations check as validateSolanaWalletKeychain, and any failure
 * it raises reaches the caller.
 */
package io.elnovan.android.mpc

suspend fun Mpc.validateWalletsKeychain() {
    keychain.validateOperations()
}
