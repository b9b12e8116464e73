/*
 * Holds a signature string and an error string; neither is nullable.
 */
package io.elnovan.android.provider.data

data class SignatureResult(val signature: String, val error: String)
