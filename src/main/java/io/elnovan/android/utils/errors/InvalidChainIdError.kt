/*
 * Defines InvalidChainIdError, an Error subclass that carries no message or data.
 */
package io.elnovan.android.utils.errors

class InvalidChainIdError: Error()
