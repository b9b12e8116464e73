package io.elnovan.android.mpc.data

import io.elnovan.android.utils.errors.PortalError

/**
 * Result of a generate call: either a PortalError or a PortalMpcGeneratedShare is returned.
 *
 * @property error PortalError if an error occurs during generate
 * @property data parsed PortalMpcGeneratedShare if no error is encountered
 */
data class PortalMpcGenerateResult(
    val error: PortalError?,
    val data: PortalMpcGeneratedShare?
)
