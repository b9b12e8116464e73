/*
 * Holds a backup's cipher text and a suspend storageCallback that the caller invokes later.
 */
package io.elnovan.android.mpc.data

data class BackupWalletResponse(
  val cipherText: String,
  val storageCallback: suspend () -> Result<Boolean>,
  val shareIds: List<String> = emptyList(),
  val traceId: String = ""
) {
  /**
   * Gives Java a two-argument constructor, since the primary constructor's defaults are
   * Kotlin-only.
   */
  constructor(
    cipherText: String,
    storageCallback: suspend () -> Result<Boolean>
  ) : this(cipherText, storageCallback, emptyList(), "")
}
