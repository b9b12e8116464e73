/*
 * Declares MpcSigningError, a java.lang.Error subclass with no fields.
 */
package io.elnovan.android.utils.errors

class MpcSigningError: Error()
