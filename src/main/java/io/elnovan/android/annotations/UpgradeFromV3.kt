/*
 * Declares an opt-in marker for functions: calling one without opting in fails compilation with
 * the upgrade message.
 */
package io.elnovan.android.annotations

import kotlin.RequiresOptIn
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * BINARY retention keeps the marker in compiled output, so separately compiled callers still get
 * the opt-in check.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
@RequiresOptIn(
    message = "You should only call this method if you are upgrading from v3 to v4.",
    level = RequiresOptIn.Level.ERROR,
)
annotation class UpgradeFromV3
