/*
 * Constant names are lowercase, so name() and valueOf() use these exact lowercase strings.
 */
package io.elnovan.android.yield

/** Granular submit/track progress emitted via [YieldSubmitOptions.onProgress]. */
enum class YieldSubmitStep {
    signing,
    submitted,
    confirming,
    confirmed,
}
