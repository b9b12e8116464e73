/*
 * Keeps the old type name as a subclass of PortalException.Storage.PasskeyStorageNotConfigured, so
 * handlers for either type catch it.
 */
package io.elnovan.android.exceptions

@Deprecated(
    message = "Use PortalException.Storage.PasskeyStorageNotConfigured instead",
    replaceWith = ReplaceWith(
        "PortalException.Storage.PasskeyStorageNotConfigured()",
        "io.elnovan.android.exceptions.PortalException",
    ),
)
/**
 * Takes no arguments and calls the parent's no-argument constructor.
 */
class PasskeyStorageNotConfiguredException :
    PortalException.Storage.PasskeyStorageNotConfigured()
