/*
 * Adds no behaviour of its own: it extends PortalException.Storage.PasskeyNotSupported, so a
 * handler for either the old or the new type also catches instances of this one.
 */
package io.elnovan.android.exceptions

/**
 * Legacy subclass that preserves the class name for
 * existing consumers doing `catch (e: PasskeyNotSupportedException)`.
 *
 * @deprecated Use [PortalException.Storage.PasskeyNotSupported] instead.
 */
@Deprecated(
    message = "Use PortalException.Storage.PasskeyNotSupported instead",
    replaceWith = ReplaceWith(
        "PortalException.Storage.PasskeyNotSupported(message)",
        "io.elnovan.android.exceptions.PortalException",
    ),
)
/**
 * The message is handed unchanged to the parent constructor.
 */
class PasskeyNotSupportedException(message: String) :
    PortalException.Storage.PasskeyNotSupported(message)
