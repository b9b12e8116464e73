/*
 * Declares a suspending call that returns a PresignatureEntry for a given curve, or null.
 */
package io.elnovan.android.mpc

import io.elnovan.android.PortalCurve
import io.elnovan.android.mpc.data.PresignatureEntry

/**
 * Minimal interface for components that can consume a presignature.
 */
interface PresignatureSource {
  suspend fun consumePresignature(forCurve: PortalCurve): PresignatureEntry?
}
