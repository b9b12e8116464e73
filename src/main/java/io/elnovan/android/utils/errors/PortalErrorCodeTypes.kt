/*
 * Sorts numeric codes into four hundred-wide ranges, e.g. 250 is NetworkErrors.
 */
package io.elnovan.android.utils.errors

enum class PortalErrorCodeTypes(val codes: List<Int>) {
    MpcErrors((100..199).toList()),
    NetworkErrors((200..299).toList()),
    GeneralErrors((300..399).toList()),
    EncryptDecryptErrors((400..499).toList())
}
