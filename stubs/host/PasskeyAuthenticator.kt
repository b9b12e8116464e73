// Stand-in for the device's passkey authenticator: the credential provider that Jetpack Credential
// Manager hands passkey requests to (on a real device Google Password Manager, reached through the
// Android 14 platform service or, where that is off, through the provider an app bundles, as
// credentials-play-services-auth does). Robolectric has no shadow of the platform service, so
// PasskeyDevice.install() turns that service off and declares PasskeyProvider in the app's package
// the way a bundled provider is declared; Credential Manager then instantiates it. It keeps real
// ES256 key pairs per relying party and answers with WebAuthn JSON: registration with the Level 3
// JSON fields (clientDataJSON, authenticatorData, publicKey, publicKeyAlgorithm; "none"
// attestation, so no CBOR attestation object), assertion with a signature over
// authenticatorData || SHA-256(clientDataJSON).
package stubs

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnknownException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.GetCredentialUnknownException
import androidx.credentials.exceptions.NoCredentialException
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import java.nio.ByteBuffer
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

/** The device: its passkeys, the app's origin as the platform attests it, and its setup. */
object PasskeyDevice {
    class Passkey(val id: String, val rpId: String, val userHandle: String, val keys: KeyPair, var signCount: Int = 0)

    val passkeys = CopyOnWriteArrayList<Passkey>()

    /** The origin the platform puts in clientDataJSON for the calling app (its signing-key hash). */
    val appOrigin = "android:apk-key-hash:" + b64u(sha256("stand-in app signing certificate".toByteArray()))

    private const val PROVIDER_KEY = "androidx.credentials.CREDENTIAL_PROVIDER_KEY"

    /**
     * A fresh device: no passkeys, the platform credential service off, Google Play services at
     * [gmsVersionCode] (none if null) and, if [withProvider], this authenticator declared in the app.
     */
    fun install(gmsVersionCode: Long? = 240000000, withProvider: Boolean = true) {
        passkeys.clear()
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        val app = RuntimeEnvironment.getApplication()
        val pm = shadowOf(app.packageManager)
        if (withProvider) {
            pm.addOrUpdateService(ServiceInfo().apply {
                packageName = app.packageName
                name = "stubs.PasskeyProviderMetadataHolder"
                applicationInfo = app.applicationInfo
                metaData = Bundle().apply { putString(PROVIDER_KEY, PasskeyProvider::class.java.name) }
            })
        }
        if (gmsVersionCode != null) {
            pm.installPackage(PackageInfo().apply {
                packageName = "com.google.android.gms"
                longVersionCode = gmsVersionCode
                applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.gms" }
            })
        }
    }

    internal fun register(context: Context, requestJson: String, requestOrigin: String?): String {
        // The account and consent sheet needs an activity to show in.
        if (context !is Activity) throw CreateCredentialUnknownException("No activity to show the passkey sheet")
        val options = JsonParser.parseString(requestJson).asJsonObject
        val rpId = options.getAsJsonObject("rp")?.get("id")?.asString
            ?: throw CreateCredentialUnknownException("rp.id is required")
        val userHandle = options.getAsJsonObject("user")?.get("id")?.asString
            ?: throw CreateCredentialUnknownException("user.id is required")
        val challenge = options.get("challenge")?.asString ?: throw CreateCredentialUnknownException("challenge is required")
        val algs = options.getAsJsonArray("pubKeyCredParams")?.map { it.asJsonObject.get("alg")?.asInt }.orEmpty()
        if (-7 !in algs) throw CreateCredentialUnsupportedException("This authenticator only makes ES256 keys")

        val keys = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        val passkey = Passkey(b64u(random(16)), rpId, userHandle, keys)
        passkeys.add(passkey)
        val clientData = clientData("webauthn.create", challenge, requestOrigin)
        val response = JsonObject().apply {
            addProperty("clientDataJSON", b64u(clientData))
            addProperty("authenticatorData", b64u(authenticatorData(rpId, 0)))
            addProperty("publicKey", b64u(keys.public.encoded))
            addProperty("publicKeyAlgorithm", -7)
        }
        return credentialJson(passkey, response)
    }

    internal fun authenticate(context: Context, requestJson: String, requestOrigin: String?): String {
        val options = JsonParser.parseString(requestJson).asJsonObject
        val rpId = options.get("rpId")?.asString
        val challenge = options.get("challenge")?.asString
        val allowed = options.getAsJsonArray("allowCredentials")?.mapNotNull { it.asJsonObject.get("id")?.asString }.orEmpty()
        val passkey = passkeys.firstOrNull { it.rpId == rpId && (allowed.isEmpty() || it.id in allowed) }
            ?: throw NoCredentialException("No passkey for ${rpId ?: "this request"} on this device")
        if (challenge == null) throw GetCredentialUnknownException("challenge is required")
        if (context !is Activity) throw GetCredentialUnknownException("No activity to show the passkey sheet")

        passkey.signCount++
        val authData = authenticatorData(passkey.rpId, passkey.signCount)
        val clientData = clientData("webauthn.get", challenge, requestOrigin)
        val signature = Signature.getInstance("SHA256withECDSA").run {
            initSign(passkey.keys.private)
            update(authData)
            update(sha256(clientData))
            sign()
        }
        val response = JsonObject().apply {
            addProperty("clientDataJSON", b64u(clientData))
            addProperty("authenticatorData", b64u(authData))
            addProperty("signature", b64u(signature))
            addProperty("userHandle", passkey.userHandle)
        }
        return credentialJson(passkey, response)
    }

    private fun clientData(type: String, challenge: String, requestOrigin: String?) = JsonObject().apply {
        addProperty("type", type)
        addProperty("challenge", challenge)
        addProperty("origin", requestOrigin ?: appOrigin)
    }.toString().toByteArray()

    /** rpIdHash || flags (user present, user verified) || signCount. */
    private fun authenticatorData(rpId: String, signCount: Int): ByteArray =
        ByteBuffer.allocate(37).put(sha256(rpId.toByteArray())).put(0x05).putInt(signCount).array()

    private fun credentialJson(passkey: Passkey, response: JsonObject) = JsonObject().apply {
        addProperty("id", passkey.id)
        addProperty("rawId", passkey.id)
        addProperty("type", "public-key")
        addProperty("authenticatorAttachment", "platform")
        add("response", response)
        add("clientExtensionResults", JsonObject())
    }.toString()

    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes)
    private fun random(n: Int) = ByteArray(n).also { SecureRandom().nextBytes(it) }
    fun b64u(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
}

/** The provider class Credential Manager instantiates (by name, with the app context) for each request. */
class PasskeyProvider(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {
    override fun isAvailableOnDevice(): Boolean = true

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        val result = runCatching {
            val publicKey = request as? CreatePublicKeyCredentialRequest
                ?: throw CreateCredentialUnsupportedException("Only passkeys are kept here")
            CreatePublicKeyCredentialResponse(PasskeyDevice.register(context, publicKey.requestJson, request.origin))
        }
        executor.execute {
            result.fold({ callback.onResult(it) }, { callback.onError(it as? CreateCredentialException ?: CreateCredentialUnknownException(it.message)) })
        }
    }

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val result = runCatching {
            val option = request.credentialOptions.filterIsInstance<GetPublicKeyCredentialOption>().firstOrNull()
                ?: throw NoCredentialException("Only passkeys are kept here")
            GetCredentialResponse(PublicKeyCredential(PasskeyDevice.authenticate(context, option.requestJson, request.origin)))
        }
        executor.execute {
            result.fold({ callback.onResult(it) }, { callback.onError(it as? GetCredentialException ?: GetCredentialUnknownException(it.message)) })
        }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        executor.execute { callback.onResult(null) }
    }
}
