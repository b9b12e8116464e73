@file:JvmName("PortalErrorKt")

package io.elnovan.android.utils.errors

/**
 * False for null or an empty id; a rawCode alone never makes the error valid.
 */
fun PortalError?.isValidError(): Boolean {
    return this != null && id.isNotEmpty()
}
