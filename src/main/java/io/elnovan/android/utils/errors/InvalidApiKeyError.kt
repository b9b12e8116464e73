/*
 * Declares InvalidApiKeyError as a bare java.lang.Error, so catch (Exception) misses it.
 */
package io.elnovan.android.utils.errors

class InvalidApiKeyError: Error()
