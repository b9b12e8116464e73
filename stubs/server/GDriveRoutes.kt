// Stand-in for Google Drive's files API (v3) that GDriveClient calls through its HttpRequester, and
// for the Google OAuth grants it accepts: an in-memory file table per Google account on its own
// HTTPS server on localhost (base URL `baseUrl`). Requests carry `Authorization: Bearer <token>`
// from grant(); the drive.file scope opens the account's own files, drive.appdata its hidden
// application data folder. Endpoints: list files by `q=name='…'` in `spaces=appDataFolder` or the
// user's space, get metadata / `?alt=media` content / the `appDataFolder` alias, delete, create a
// folder (JSON metadata) and multipart upload (JSON metadata part, then the content part).
package stubs

import com.google.gson.JsonParser
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class GoogleDrive : AutoCloseable {
    companion object {
        const val SCOPE_FILE = "https://www.googleapis.com/auth/drive.file"
        const val SCOPE_APPDATA = "https://www.googleapis.com/auth/drive.appdata"
        private const val FOLDER = "application/vnd.google-apps.folder"
    }

    val server = StubServer()
    /** The base URL to hand to GDriveClient's HttpRequester: "https://localhost:PORT". */
    val baseUrl: String get() = "https://${server.host}"

    class DriveFile(val id: String, val owner: String, val name: String, val mimeType: String, val parents: List<String>,
                    val inAppData: Boolean, val content: String)
    private class Grant(val account: String, val scopes: Set<String>)
    private class Refused(val status: Int, message: String) : Exception(message)

    val files = CopyOnWriteArrayList<DriveFile>()
    private val grants = ConcurrentHashMap<String, Grant>()

    /** Google's OAuth side: an access token for [account] with [scopes], as granted at sign-in. */
    fun grant(account: String, scopes: Set<String>): String = "ya29." + UUID.randomUUID().toString().also { grants["ya29.$it"] = Grant(account, scopes) }

    /** The files [account] has in its application data folder (true) or its own space (false). */
    fun filesOf(account: String, appData: Boolean) = files.filter { it.owner == account && it.inAppData == appData }

    private fun appDataFolderId(account: String) = "appdata-" + UUID.nameUUIDFromBytes(account.toByteArray())

    init {
        server.route("GET", "/drive/v3/files") { call ->
            authorized(call) { grant ->
                val appData = when (val spaces = call.query["spaces"] ?: "drive") {
                    "appDataFolder" -> true
                    "drive" -> false
                    else -> throw Refused(400, "Unsupported spaces: $spaces")
                }
                need(grant, if (appData) SCOPE_APPDATA else SCOPE_FILE)
                call.query["corpora"]?.let { if (it != "user") throw Refused(400, "Unsupported corpora: $it") }
                val name = call.query["q"]?.let { q ->
                    Regex("""name\s*=\s*'((?:[^'\\]|\\.)*)'""").matchEntire(q.trim())?.groupValues?.get(1)?.replace("\\'", "'")
                        ?: throw Refused(400, "Invalid query: $q")
                }
                val found = filesOf(grant.account, appData).filter { name == null || it.name == name }
                Reply.ok(mapOf("kind" to "drive#fileList", "incompleteSearch" to false, "files" to found.map { meta(it) }))
            }
        }
        server.route("GET", "/drive/v3/files/{id}") { call ->
            authorized(call) { grant ->
                val id = call.params.getValue("id")
                if (id == "appDataFolder") {
                    need(grant, SCOPE_APPDATA)
                    return@authorized Reply.ok(mapOf("kind" to "drive#file", "id" to appDataFolderId(grant.account),
                        "name" to "Application Data", "mimeType" to FOLDER))
                }
                val file = file(grant, id)
                if (call.query["alt"] == "media") {
                    if (file.mimeType == FOLDER) throw Refused(403, "Only files with binary content can be downloaded")
                    Reply.ok(file.content)
                } else Reply.ok(meta(file))
            }
        }
        server.route("DELETE", "/drive/v3/files/{id}") { call ->
            authorized(call) { grant ->
                files.remove(file(grant, call.params.getValue("id")))
                Reply(204, null)
            }
        }
        server.route("POST", "/drive/v3/files") { call ->
            authorized(call) { grant ->
                Reply.ok(meta(create(grant, call.body, content = "")))
            }
        }
        server.route("POST", "/upload/drive/v3/files") { call ->
            authorized(call) { grant ->
                if (call.query["uploadType"] != "multipart") throw Refused(400, "Only multipart uploads are supported")
                val boundary = call.header("Content-Type")?.let { Regex("""multipart/related;\s*boundary=("?)([^";]+)\1""").find(it) }
                    ?.groupValues?.get(2) ?: throw Refused(400, "Content-Type must be multipart/related with a boundary")
                val parts = multipart(call.body, boundary)
                if (parts.size != 2) throw Refused(400, "A multipart upload has a metadata part and a content part")
                Reply.ok(meta(create(grant, parts[0], parts[1])))
            }
        }
    }

    /** A new file or folder from its JSON metadata; its parent decides the space it lands in. */
    private fun create(grant: Grant, metadataJson: String, content: String): DriveFile {
        val metadata = runCatching { JsonParser.parseString(metadataJson).asJsonObject }.getOrNull()
            ?: throw Refused(400, "Metadata must be a JSON object")
        val name = metadata.get("name")?.asString ?: throw Refused(400, "name is required")
        val mimeType = metadata.get("mimeType")?.asString ?: "text/plain"
        val parents = metadata.getAsJsonArray("parents")?.map { it.asString } ?: listOf("root")
        if (parents.size != 1) throw Refused(400, "A file has exactly one parent")
        val appDataId = appDataFolderId(grant.account)
        val parent = if (parents[0] == "appDataFolder") appDataId else parents[0]
        val inAppData = parent == appDataId
        need(grant, if (inAppData) SCOPE_APPDATA else SCOPE_FILE)
        if (!inAppData && parent != "root" && files.none { it.id == parent && it.owner == grant.account && it.mimeType == FOLDER && !it.inAppData }) {
            throw Refused(404, "File not found: $parent")
        }
        return DriveFile(UUID.randomUUID().toString().replace("-", ""), grant.account, name, mimeType, listOf(parent), inAppData, content)
            .also { files.add(it) }
    }

    /** The bodies of a multipart/related body, in order (the line break before each delimiter belongs to it). */
    private fun multipart(body: String, boundary: String): List<String> {
        val sections = body.split("--$boundary")
        if (sections.size < 3 || !sections.last().trim().startsWith("--")) throw Refused(400, "Malformed multipart body")
        return sections.subList(1, sections.size - 1).map { section ->
            val part = section.removePrefix("\r\n").removePrefix("\n").removeSuffix("\n").removeSuffix("\r")
            val split = Regex("\r?\n\r?\n").find(part) ?: throw Refused(400, "A part needs headers and a body")
            part.substring(split.range.last + 1)
        }
    }

    private fun file(grant: Grant, id: String): DriveFile {
        val file = files.firstOrNull { it.id == id && it.owner == grant.account } ?: throw Refused(404, "File not found: $id")
        need(grant, if (file.inAppData) SCOPE_APPDATA else SCOPE_FILE)
        return file
    }

    private fun meta(f: DriveFile) = mapOf("kind" to "drive#file", "id" to f.id, "name" to f.name, "mimeType" to f.mimeType)

    private fun need(grant: Grant, scope: String) {
        if (scope !in grant.scopes) throw Refused(403, "Request had insufficient authentication scopes.")
    }

    private fun authorized(call: Call, handler: (Grant) -> Reply): Reply {
        val grant = call.bearer()?.let { grants[it] }
            ?: return Reply.error(401, "Request had invalid authentication credentials.")
        return try {
            handler(grant)
        } catch (e: Refused) {
            Reply.error(e.status, e.message ?: "Refused")
        }
    }

    override fun close() = server.close()
}
