/*
 * Declares a legacy exception for invalid send-asset arguments that extends PortalException
 * directly and passes the message and cause through.
 */
package io.elnovan.android.exceptions

/**
 * Exception thrown when an argument for sending an asset is invalid.
 *
 * This is a legacy exception that maps to the organized `PortalException` structure.
 */
@Deprecated(
    message = "Use PortalException.Transaction.SendAssetArgumentError instead.",
    replaceWith = ReplaceWith("PortalException.Transaction.SendAssetArgumentError")
)
/**
 * The cause defaults to null, so a message alone is enough.
 */
class SendAssetArgumentError(
    message: String,
    cause: Throwable? = null
) : PortalException(message, cause)
