/*
 * Two completion states, used as the status of signing share pair metadata.
 */
package io.elnovan.android.api.data

enum class ShareStatus {
    COMPLETED,
    INCOMPLETE
}
