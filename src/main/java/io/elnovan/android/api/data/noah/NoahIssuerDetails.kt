/*
 * Holds an issuer's name, which may be null.
 */
package io.elnovan.android.api.data.noah

internal data class NoahIssuerDetails(
    val name: String? = null,
)
