/*
 * Names the two key curves, and each one carries its own name as its string value.
 */
package io.elnovan.android

enum class PortalCurve(val value: String) {
    ED25519("ED25519"),
    SECP256K1("SECP256K1");

    companion object {
        @Deprecated(
            message = "Use uppercase curve names instead",
            replaceWith = ReplaceWith("ED25519")
        )
        /**
         * These lowercase aliases point at the same enum constants, so comparisons against them
         * still succeed.
         */
        val ed25519 = ED25519

        @Deprecated(
            message = "Use uppercase curve names instead",
            replaceWith = ReplaceWith("SECP256K1")
        )
        val secp256k1 = SECP256K1
    }
}
