/*
 * A data class with one private kind string, readable outside only through generated toString and
 * equality.
 */
package io.elnovan.android.storage.cloud.google.data

data class GDriveDeleteResponse (
    private val kind: String
)
