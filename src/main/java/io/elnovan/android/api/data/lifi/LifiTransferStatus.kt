/*
 * Top-level states a transfer can be in.
 */
package io.elnovan.android.api.data.lifi

/**
 * NOT_FOUND, INVALID and FAILED all mean failure, PENDING is the only unfinished state, and DONE
 * is the only success.
 */
enum class LifiTransferStatus {
    /**
     * The transfer is not found (failed)
     */
    NOT_FOUND,

    /**
     * The transfer is invalid (failed)
     */
    INVALID,

    /**
     * The transfer is pending
     */
    PENDING,

    /**
     * The transfer is completed successfully (DONE)
     */
    DONE,

    /**
     * The transfer has failed
     */
    FAILED;
}
