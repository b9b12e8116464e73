/*
 * Keeps an older exception type for unauthorized HTTP responses usable by subclassing
 * PortalException.Api.HttpUnauthorized and passing the message through unchanged.
 */
package io.elnovan.android.exceptions

/**
 * Exception thrown when an HTTP request returns an unauthorized response.
 *
 * This is a deprecated subclass of [PortalException.Api.HttpUnauthorized].
 *
 * @param message The HTTP response message.
 */
@Deprecated(
    message = "Use PortalException.Api.HttpUnauthorized instead",
    replaceWith = ReplaceWith("PortalException.Api.HttpUnauthorized(message)", "io.elnovan.android.exceptions.PortalException")
)
/**
 * Handlers catching PortalException.Api.HttpUnauthorized also catch instances of this class.
 */
class PortalHttpUnauthorizedException(message: String) :
    PortalException.Api.HttpUnauthorized(message)
