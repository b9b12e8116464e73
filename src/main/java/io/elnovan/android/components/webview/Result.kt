package io.elnovan.android.components.webview

import io.elnovan.android.utils.errors.PortalError

/**
 * A Result in a generic type is returned in this component for handling messages
 */
data class Result<T>(val error: PortalError? = null, var data: T? = null)
