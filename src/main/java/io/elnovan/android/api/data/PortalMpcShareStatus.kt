/*
 * Storage states a share can be reported as having reached.
 */
package io.elnovan.android.api.data

/**
 * Each constant's value string is identical to its name.
 */
enum class PortalMpcShareStatus(val value: String) {
    STORED_CLIENT("STORED_CLIENT"),
    STORED_CLIENT_BACKUP_SHARE("STORED_CLIENT_BACKUP_SHARE"),
    STORED_CLIENT_BACKUP_SHARE_KEY("STORED_CLIENT_BACKUP_SHARE_KEY")
}
