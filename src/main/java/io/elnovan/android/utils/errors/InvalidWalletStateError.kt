/*
 * InvalidWalletStateError is a field-less Error; catching Exception will not intercept it.
 */
package io.elnovan.android.utils.errors

class InvalidWalletStateError: Error()
