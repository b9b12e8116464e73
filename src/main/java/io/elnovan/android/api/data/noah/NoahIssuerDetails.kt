/*
 * Holds an issuer's name, which may be null.
 */
package io.elnovan.android.api.data.noah

data class NoahIssuerDetails(
    val name: String? = null,
)
