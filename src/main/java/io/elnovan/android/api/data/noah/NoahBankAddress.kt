/*
 * Holds a bank's postal address; every field is optional and defaults to null.
 */
package io.elnovan.android.api.data.noah

data class NoahBankAddress(
    val street: String? = null,
    val street2: String? = null,
    val city: String? = null,
    val postCode: String? = null,
    val state: String? = null,
    val country: String? = null
)
