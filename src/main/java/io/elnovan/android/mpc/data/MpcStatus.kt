package io.elnovan.android.mpc.data

/**
 * A step of an MPC flow, reported through the progress callbacks.
 */
data class MpcStatus(
    val status: MpcStatuses,
    val isDone: Boolean = false
)

enum class MpcStatuses {
    GeneratingShare,
    ParsingShare,
    StoringShare,
    ReadingShare,
    EncryptingShare,
    DecryptingShare,
    Done
}
