/*
 * Holds one Drive file entry's kind, id, name and MIME type as immutable values with value-based
 * equality.
 */
package io.elnovan.android.storage.cloud.google.data

data class GDriveFile(
    val kind: String,
    val id: String,
    val name: String,
    val mimeType: String,
)
