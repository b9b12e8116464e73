/*
 * Holds a person's name, where only middleName may be null.
 */
package io.elnovan.android.api.data.noah

data class NoahPersonName(
    val firstName: String,
    val lastName: String,
    val middleName: String? = null,
)
