/*
 * Wraps an optional account holder name, which defaults to null.
 */
package io.elnovan.android.api.data.noah

data class NoahAccountHolderDetails(
    val name: NoahPersonName? = null
)
