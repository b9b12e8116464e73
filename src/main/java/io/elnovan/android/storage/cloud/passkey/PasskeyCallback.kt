/*
 * Defines a callback that receives either a result string or an exception.
 */
package io.elnovan.android.storage.cloud.passkey

/**
 *  Passkey result callback
 */
interface PasskeyCallback {
    /**
     * Unlike onError, implementations must return a String.
     */
    fun onSuccess(result: String): String;
    fun onError(e: Exception)
}
