/*
 * Hands cloud storage validation to the adapter's own operation check and returns nothing.
 */
package io.elnovan.android.mpc

import io.elnovan.android.storage.CloudStorageAdapter

suspend fun Mpc.backupValidation(storage: CloudStorageAdapter) {
    storage.validateOperations()
}
