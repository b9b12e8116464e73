@file:JvmName("PortalErrorKt")

package io.elnovan.android.utils.errors

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/**
 * False for null or an empty id; a rawCode alone never makes the error valid.
 */
@OptIn(ExperimentalContracts::class)
fun PortalError?.isValidError(): Boolean {
    contract { returns(true) implies (this@isValidError != null) }
    return this != null && id.isNotEmpty()
}

/**
 * The same check for callers that pass the error as an argument.
 */
@OptIn(ExperimentalContracts::class)
@JvmName("isValidErrorOf")
fun isValidError(error: PortalError?): Boolean {
    contract { returns(true) implies (error != null) }
    return error.isValidError()
}
