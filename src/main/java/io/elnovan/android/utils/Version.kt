/*
 * Declares the SDK version as a compile-time string constant.
 */
package io.elnovan.android.utils

/**
 * Being const, the value is copied into callers when they compile.
 */
const val SDK_VERSION = "4.0.2"
