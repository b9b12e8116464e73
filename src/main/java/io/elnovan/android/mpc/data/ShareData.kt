/*
 * Bundles a share string with its id as one immutable value.
 */
package io.elnovan.android.mpc.data

data class ShareData(
    val id: String, val share: String
)
