// Stand-in for the Appwrite server: accounts, documents and files kept in memory, shared by every
// Client of the process. No network is touched; emails are "sent" by logging their link.
package io.appwrite

import android.util.Log
import io.appwrite.exceptions.AppwriteException
import io.appwrite.models.Document
import io.appwrite.models.DocumentList
import io.appwrite.models.User
import java.util.UUID
import org.json.JSONObject

/**
 * Every member is synchronized on this object, so callers on several IO coroutines see one
 * consistent state. Permissions are stored with the documents but not enforced.
 */
object StandInServer {
    /** Tag of the Android log lines that carry the verification and recovery links. */
    const val TAG = "AppwriteStandIn"

    /** False while the server is out of reach: document calls then fail as a lost connection does. */
    @Volatile
    var reachable = true

    private class StoredAccount(val id: String, val email: String, var password: String?, val name: String) {
        var emailVerification = false
        var verificationSecret: String? = null
        var recoverySecret: String? = null

        fun toUser() = User(id, name, email, emailVerification)
    }

    private class StoredDocument(val data: MutableMap<String, Any>, var permissions: List<String>?)

    private val accounts = LinkedHashMap<String, StoredAccount>()
    private val collections = HashMap<String, LinkedHashMap<String, StoredDocument>>()
    private val files = HashMap<String, ByteArray>()

    @Synchronized
    internal fun createAccount(userId: String, email: String, password: String, name: String): User {
        checkPassword(password)
        if (userId in accounts || findAccount(email) != null) {
            throw AppwriteException("A user with the same id, email, or phone already exists in this project.", 409)
        }
        val account = StoredAccount(userId, email, password, name)
        accounts[userId] = account
        return account.toUser()
    }

    /** Returns the id of the user whose email and password match; 401 otherwise. */
    @Synchronized
    internal fun signIn(email: String, password: String): String {
        val account = findAccount(email)
        if (account == null || account.password != password) {
            throw AppwriteException("Invalid credentials. Please check the email and password.", 401)
        }
        return account.id
    }

    /** The account of a session's user; 401 when there is no session. */
    @Synchronized
    internal fun user(sessionUserId: String?): User = sessionAccount(sessionUserId).toUser()

    /** The account signed in through [provider], made on first use with its email counted as verified. */
    @Synchronized
    internal fun providerAccount(provider: String): String {
        val email = "$provider-user@$provider.example"
        val account = findAccount(email) ?: StoredAccount(ID.unique(), email, null, "${provider.replaceFirstChar { it.uppercase() }} User")
            .also { it.emailVerification = true; accounts[it.id] = it }
        return account.id
    }

    @Synchronized
    internal fun createVerification(sessionUserId: String?, url: String) {
        val account = sessionAccount(sessionUserId)
        // Secrets here never expire, unlike the Appwrite server's verification and recovery
        // tokens.
        val secret = newSecret()
        account.verificationSecret = secret
        send("Verification", account.email, link(url, account.id, secret))
    }

    @Synchronized
    internal fun updateVerification(userId: String, secret: String) {
        val account = accountWithSecret(userId, secret) { it.verificationSecret }
        account.emailVerification = true
        account.verificationSecret = null
    }

    @Synchronized
    internal fun createRecovery(email: String, url: String) {
        val account = findAccount(email) ?: throw AppwriteException("User with the requested ID could not be found.", 404)
        val secret = newSecret()
        account.recoverySecret = secret
        send("Recovery", account.email, link(url, account.id, secret))
    }

    @Synchronized
    internal fun updateRecovery(userId: String, secret: String, password: String) {
        val account = accountWithSecret(userId, secret) { it.recoverySecret }
        checkPassword(password)
        account.password = password
        account.recoverySecret = null
    }

    @Synchronized
    internal fun getDocument(databaseId: String, collectionId: String, documentId: String): Document<Map<String, Any>> {
        val stored = collection(databaseId, collectionId)[documentId] ?: throw documentNotFound()
        return Document(documentId, stored.data.toMap())
    }

    /** Applies every equal filter, then orderDesc, then offset and limit (25 when none is given). */
    @Synchronized
    internal fun listDocuments(databaseId: String, collectionId: String, queries: List<String>): DocumentList<Map<String, Any>> {
        var documents = collection(databaseId, collectionId).map { (id, stored) -> Document(id, stored.data.toMap()) }
        var orderDesc: String? = null
        var offset = 0
        var limit = 25
        for (query in queries.map(::JSONObject)) {
            val attribute = query.optString("attribute")
            val array = query.getJSONArray("values")
            val values = List(array.length()) { array.get(it).toString() }
            // Any other method is skipped without error, and equal compares values as strings, so
            // 1 matches "1". The Appwrite server rejects unknown queries and checks value types.
            when (query.getString("method")) {
                "equal" -> documents = documents.filter { it.data[attribute]?.toString() in values }
                "orderDesc" -> orderDesc = attribute
                "offset" -> offset = values.first().toInt()
                "limit" -> limit = values.first().toInt()
            }
        }
        // Only the last orderDesc is kept, while the server applies several order queries in turn.
        orderDesc?.let { attribute -> documents = documents.sortedWith(compareByDescending { it.data[attribute] as? Comparable<*> }) }
        return DocumentList(documents.drop(offset).take(limit))
    }

    @Synchronized
    internal fun createDocument(
        databaseId: String,
        collectionId: String,
        documentId: String,
        data: Map<String, Any>,
        permissions: List<String>?
    ): Document<Map<String, Any>> {
        val collection = collection(databaseId, collectionId)
        if (documentId in collection) throw AppwriteException("Document with the requested ID already exists.", 409)
        collection[documentId] = StoredDocument(LinkedHashMap(data), permissions)
        return Document(documentId, data.toMap())
    }

    /** Merges [data] into the stored fields; permissions are replaced when given. */
    @Synchronized
    internal fun updateDocument(
        databaseId: String,
        collectionId: String,
        documentId: String,
        data: Map<String, Any>?,
        permissions: List<String>?
    ): Document<Map<String, Any>> {
        val stored = collection(databaseId, collectionId)[documentId] ?: throw documentNotFound()
        data?.let { stored.data.putAll(it) }
        permissions?.let { stored.permissions = it }
        return Document(documentId, stored.data.toMap())
    }

    @Synchronized
    internal fun deleteDocument(databaseId: String, collectionId: String, documentId: String) {
        collection(databaseId, collectionId).remove(documentId) ?: throw documentNotFound()
    }

    @Synchronized
    internal fun createFile(bucketId: String, fileId: String, bytes: ByteArray) {
        val key = "$bucketId/$fileId"
        if (key in files) throw AppwriteException("A storage file with the requested ID already exists.", 409)
        files[key] = bytes
    }

    @Synchronized
    internal fun deleteFile(bucketId: String, fileId: String) {
        files.remove("$bucketId/$fileId") ?: throw AppwriteException("The requested file could not be found.", 404)
    }

    private fun findAccount(email: String) = accounts.values.firstOrNull { it.email.equals(email, ignoreCase = true) }

    private fun sessionAccount(sessionUserId: String?) = sessionUserId?.let { accounts[it] }
        ?: throw AppwriteException("User (role: guests) missing scopes ([\"account\"])", 401)

    private fun accountWithSecret(userId: String, secret: String, secretOf: (StoredAccount) -> String?): StoredAccount {
        val account = accounts[userId]
        if (account == null || secretOf(account) != secret) {
            throw AppwriteException("Invalid token passed in the request.", 401)
        }
        return account
    }

    private fun checkPassword(password: String) {
        if (password.length < 8) {
            throw AppwriteException("Invalid `password` param: Password must be at least 8 characters long.", 400)
        }
    }

    /**
     * Any database or collection id is created on first use, so an unknown id reads as an empty
     * collection. The server answers 404 for unknown databases and collections and checks document
     * data against the collection's attributes.
     */
    private fun collection(databaseId: String, collectionId: String) =
        collections.getOrPut("$databaseId/$collectionId") { LinkedHashMap() }

    private fun documentNotFound() = AppwriteException("Document with the requested ID could not be found.", 404)

    private fun newSecret() = UUID.randomUUID().toString().replace("-", "")

    private fun link(url: String, userId: String, secret: String) =
        url + (if ('?' in url) "&" else "?") + "userId=$userId&secret=$secret"

    /** "Sends" an email: its link goes to standard output and to the Android log under [TAG]. */
    private fun send(kind: String, email: String, link: String) {
        val line = "$kind email to $email: $link"
        println(line)
        Log.i(TAG, line)
    }
}
