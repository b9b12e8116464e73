/*
 * This is a Gson TypeToken type for a map from PortalCurve to PortalMpcGeneratedShare, which keeps
 * the generic arguments that erasure would drop.
 */
package io.elnovan.android.storage.mobile

import com.google.gson.reflect.TypeToken
import io.elnovan.android.PortalCurve
import io.elnovan.android.mpc.data.PortalMpcGeneratedShare
import java.lang.reflect.Type

val PortalKeychainClientSharesType: Type = object : TypeToken<Map<PortalCurve, PortalMpcGeneratedShare>>() {}.type
