/*
 * An environment's id, name and backup-with-portal flag; any of them may be missing and then stays
 * null.
 */
package io.elnovan.android.api.data

data class ClientResponseEnvironment(
    val id: String? = null,
    val name: String? = null,
    val backupWithPortalEnabled: Boolean? = null,
)
