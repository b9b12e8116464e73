/*
 * Groups one file-list reply: its kind, an incomplete-search flag and the listed GDriveFile
 * entries.
 */
package io.elnovan.android.storage.cloud.google.data

data class GDriveFilesListResponse(
    val kind: String,
    val incompleteSearch: Boolean,
    val files: List<GDriveFile>,
)
