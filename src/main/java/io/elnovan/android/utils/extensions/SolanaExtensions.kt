/*
 * Converts lamport counts into SOL decimal strings with no trailing zeros.
 */
package io.elnovan.android.utils.extensions

private const val LAMPORTS_PER_SOL = 1_000_000_000

fun Long.lamportsToSol(): String {
    val rawResult = this / LAMPORTS_PER_SOL.toDouble()
    // Example: 1500000000 formats as "1.500000000", which trims to "1.5"; zero lamports ends up as
    // "0".
    return "%.9f".format(java.util.Locale.ROOT, rawResult).trimEnd('0').trimEnd('.')
}
