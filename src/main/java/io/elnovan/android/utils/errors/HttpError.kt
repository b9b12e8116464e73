/*
 * Declares HttpError, a java.lang.Error subclass without fields or message.
 */
package io.elnovan.android.utils.errors

class HttpError: Error()
