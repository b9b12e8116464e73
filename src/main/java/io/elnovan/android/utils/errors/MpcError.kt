/*
 * Wraps a PortalError as an Exception whose message is the error's id-prefixed message, exposing
 * its code and id.
 */
package io.elnovan.android.utils.errors

class MpcError(val error: PortalError): Exception(error.message) {
    @Deprecated(message = "Please use `id` instead. This `code` field will be removed in the future.")
    val code = error.code
    val id = error.id
}
