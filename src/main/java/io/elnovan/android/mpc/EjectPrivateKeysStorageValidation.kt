/*
 * Exposes a cloud storage adapter's operation check as a suspending callable object.
 */
package io.elnovan.android.mpc

import io.elnovan.android.storage.CloudStorageAdapter

class EjectPrivateKeysStorageValidation(
    private val storage: CloudStorageAdapter
) {
    suspend operator fun invoke() {
        storage.validateOperations()
    }
}
