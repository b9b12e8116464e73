/*
 * Names a single error type, NO_QUOTE, so valueOf accepts only that name.
 */
package io.elnovan.android.api.data.lifi

enum class LifiErrorType {
    NO_QUOTE
}
