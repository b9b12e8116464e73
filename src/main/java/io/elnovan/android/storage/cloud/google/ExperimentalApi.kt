/*
 * Opt-in marker: code that uses an annotated API must opt in explicitly, acknowledging the
 * unstable Credential Manager flow.
 */
package io.elnovan.android.storage.cloud.google

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@RequiresOptIn(
    message = "This API uses Google Credential Manager has which multiple known bugs and is not stable."
)
/**
 * Binary retention keeps the marker in compiled output, so opt-in checks also reach dependent
 * modules.
 */
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalApi
