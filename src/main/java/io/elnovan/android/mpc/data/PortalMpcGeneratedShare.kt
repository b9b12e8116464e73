package io.elnovan.android.mpc.data

/**
 * The data representation of the generated share
 * @property id the id assigned to the share
 * @property share the generated key share
 */
data class PortalMpcGeneratedShare(
    val id: String,
    val share: MpcShare
)
