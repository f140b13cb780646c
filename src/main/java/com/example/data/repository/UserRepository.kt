/*
 * Keeps a user's account data in an Appwrite database and mirrors the profile into
 * UserPreferencesRepository. The profile lives in "users" under the uid. Usernames and invite
 * codes each get their own document in "usernames" and "inviteCodes", keyed by the value itself
 * and holding the owner's uid. This lets the lookup methods resolve a uid with a single
 * getDocument. ensureUserDocument reads or creates the profile, allocating a unique username and
 * invite code. The edit methods write the server document first and update local preferences only
 * after that succeeds. The deletion paths remove the mapping documents along with the user
 * document.
 */
package com.example.data.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.util.Log
import com.example.data.appwrite.AppwriteIds
import io.appwrite.ID
import io.appwrite.Query
import io.appwrite.exceptions.AppwriteException
import io.appwrite.models.Document
import io.appwrite.models.InputFile
import io.appwrite.services.Account
import io.appwrite.services.Databases
import io.appwrite.services.Storage
import java.io.ByteArrayOutputStream
import kotlin.math.max

/**
 * Builds a profile from a document's data map, using the uid passed in rather than the document
 * id. Missing fields become empty strings, except avatarColor, which falls back to "moss".
 */
private fun Document<Map<String, Any>>.toProfile(uid: String) = UserProfile(
    uid = uid,
    displayName = data["displayName"]?.toString() ?: "",
    username = data["username"]?.toString() ?: "",
    email = data["email"]?.toString() ?: "",
    photoUrl = data["photoUrl"]?.toString() ?: "",
    photoThumbUrl = data["photoThumbUrl"]?.toString() ?: "",
    inviteCode = data["inviteCode"]?.toString() ?: "",
    avatarColor = data["avatarColor"]?.toString() ?: "moss",
    statusMessage = data["statusMessage"]?.toString() ?: ""
)

/**
 * The Appwrite services are nullable. Methods that need one check it first and, when it is absent,
 * return a failure, null, an empty list or a local value instead of calling the server.
 */
class UserRepository(
    private val context: Context,
    private val preferences: UserPreferencesRepository,
    private val account: Account?,
    private val databases: Databases?,
    private val storage: Storage?
) {
    // Database id passed to every database call in this class.
    private val dbId = "rutin_db"
    companion object {
        private const val TAG = "UserRepository"

        /**
         * Lowercases before filtering so uppercase letters are kept rather than stripped, removes
         * everything but a-z, 0-9, underscore and dot, then caps the result at 20 characters.
         * Example: "John.Doe-99!" becomes "john.doe99", and "!!!" becomes "user".
         */
        fun sanitizeUsername(raw: String): String {
            val cleaned = raw.lowercase().replace(Regex("[^a-z0-9_.]"), "").take(20)
            return if (cleaned.isBlank()) "user" else cleaned
        }
    }

    // Called with a signed-in user's details. It returns the stored profile if one can be read,
    // otherwise it creates the profile document, username mapping and invite code. Either way the
    // result is copied into local preferences. Failures are logged and returned as Result.failure.
    suspend fun ensureUserDocument(
        uid: String,
        displayName: String,
        email: String,
        photoUrl: String = "",
        preferredUsername: String? = null
    ): Result<UserProfile> {
        val db = databases ?: return Result.failure(IllegalStateException("Appwrite Databases unavailable"))
        return runCatching {
            // Use the existing user document; any failure here falls back to creating a new one
            val existingProfile = try {
                val existingDoc = db.getDocument(databaseId = dbId, collectionId = "users", documentId = uid)
                val profile = existingDoc.toProfile(uid)
                // Profiles stored without an invite code get one allocated and written back before
                // being returned, so callers receive a non-blank code.
                val fixedProfile = if (profile.inviteCode.isBlank()) {
                    val code = allocateInviteCode(uid)
                    db.updateDocument(databaseId = dbId, collectionId = "users", documentId = uid, data = mapOf("inviteCode" to code))
                    profile.copy(inviteCode = code)
                } else profile

                // sync local prefs
                preferences.updateProfile(
                    name = fixedProfile.displayName,
                    newEmail = fixedProfile.email,
                    imageUrl = fixedProfile.photoUrl,
                    username = fixedProfile.username,
                    inviteCode = fixedProfile.inviteCode,
                    thumbUrl = fixedProfile.photoThumbUrl
                )
                fixedProfile
            } catch (e: Exception) {
                null
            }

            if (existingProfile != null) {
                existingProfile
            } else {
                // Username source in priority order: a non-blank preferredUsername, else
                // displayName, else the part of the email before "@".
                val base = preferredUsername?.takeIf { it.isNotBlank() } ?: displayName.ifBlank { email.substringBefore("@") }
                // Sanitizing happens before the uniqueness check so the checked candidate matches
                // the document id that will be created.
                val username = ensureUniqueUsername(sanitizeUsername(base), uid)
                // A blank display name is replaced by the final username, suffix included.
                val cleanDisplayName = displayName.ifBlank { username }
                // Allocated before the user document is created; allocateInviteCode already writes
                // the inviteCodes entry.
                val inviteCode = allocateInviteCode(uid)

                // The thumbnail URL starts as the full photo URL; uploadAvatar later sets both
                // fields to the same view URL.
                val newProfile = UserProfile(
                    uid = uid,
                    displayName = cleanDisplayName,
                    username = username,
                    email = email,
                    photoUrl = photoUrl,
                    photoThumbUrl = photoUrl,
                    inviteCode = inviteCode,
                    avatarColor = "moss",
                    statusMessage = ""
                )

                // Appwrite permission strings: anyone may read, and only the account with this uid
                // may update or delete.
                val perms = listOf(
                    """read("any")""",
                    """update("user:$uid")""",
                    """delete("user:$uid")"""
                )

                // Create user document
                db.createDocument(
                    databaseId = dbId,
                    collectionId = "users",
                    documentId = uid,
                    data = mapOf(
                        "displayName" to newProfile.displayName,
                        "username" to newProfile.username,
                        "email" to newProfile.email,
                        "photoUrl" to newProfile.photoUrl,
                        "photoThumbUrl" to newProfile.photoThumbUrl,
                        "inviteCode" to newProfile.inviteCode,
                        "avatarColor" to newProfile.avatarColor,
                        "statusMessage" to newProfile.statusMessage
                    ),
                    permissions = perms
                )

                // Create username mapping
                db.createDocument(
                    databaseId = dbId,
                    collectionId = "usernames",
                    documentId = username,
                    data = mapOf("uid" to uid),
                    permissions = perms
                )
                // Local preferences are written only after both server documents were created; a
                // failed create throws past this line into runCatching.
                preferences.updateProfile(
                    name = newProfile.displayName,
                    newEmail = newProfile.email,
                    imageUrl = newProfile.photoUrl,
                    username = newProfile.username,
                    inviteCode = newProfile.inviteCode,
                    thumbUrl = newProfile.photoThumbUrl,
                    avatarColor = newProfile.avatarColor,
                    statusMessage = newProfile.statusMessage
                )
                newProfile
            }
        }.onFailure { Log.e(TAG, "ensureUserDocument failed", it) }
    }

    // Re-reads the profile from the server, repairs a blank invite code the same way
    // ensureUserDocument does, and overwrites every mirrored preference. Returns null when
    // Databases is absent or any step throws.
    suspend fun refreshLocalProfile(uid: String): UserProfile? {
        val db = databases ?: return null
        return runCatching {
            val doc = db.getDocument(databaseId = dbId, collectionId = "users", documentId = uid)
            val profile = doc.toProfile(uid)
            val fixedProfile = if (profile.inviteCode.isBlank()) {
                val newCode = allocateInviteCode(uid)
                db.updateDocument(databaseId = dbId, collectionId = "users", documentId = uid, data = mapOf("inviteCode" to newCode))
                profile.copy(inviteCode = newCode)
            } else profile

            preferences.updateProfile(
                name = fixedProfile.displayName,
                newEmail = fixedProfile.email,
                imageUrl = fixedProfile.photoUrl,
                username = fixedProfile.username,
                inviteCode = fixedProfile.inviteCode,
                thumbUrl = fixedProfile.photoThumbUrl,
                avatarColor = fixedProfile.avatarColor,
                statusMessage = fixedProfile.statusMessage
            )
            fixedProfile
        }.onFailure { Log.e(TAG, "refreshLocalProfile failed", it) }.getOrNull()
    }

    // Writes display name, avatar colour and status to the user document. Name and status are
    // trimmed, and the trimmed values are stored both remotely and locally.
    suspend fun updateProfileDetails(uid: String, name: String, avatarColor: String, statusMessage: String): Result<Unit> {
        val db = databases ?: return Result.failure(IllegalStateException("Appwrite Databases unavailable"))
        return runCatching {
            db.updateDocument(
                databaseId = dbId,
                collectionId = "users",
                documentId = uid,
                data = mapOf(
                    "displayName" to name.trim(),
                    "avatarColor" to avatarColor,
                    "statusMessage" to statusMessage.trim()
                )
            )
            // Reached only if updateDocument did not throw, so local preferences never get ahead
            // of the server document.
            preferences.setDisplayName(name.trim())
            preferences.setAvatarColor(avatarColor)
            preferences.setStatusMessage(statusMessage.trim())
        }
    }

    // The name is sanitized before validation, so the stored name may differ from what was typed.
    // The change runs in this order: free the old mapping, create the new mapping, update the user
    // document, add a history entry, then update the local username.
    suspend fun changeUsername(uid: String, newUsernameRaw: String): Result<Unit> {
        val db = databases ?: return Result.failure(IllegalStateException("Appwrite Databases unavailable"))
        val newUsername = sanitizeUsername(newUsernameRaw)
        // The check applies to the sanitized form: "ab!" becomes "ab" and is rejected, while "Abc"
        // becomes "abc" and passes.
        if (newUsername.length < 3) return Result.failure(IllegalArgumentException("Username must be at least 3 characters."))

        return runCatching {
            val userDoc = db.getDocument(databaseId = dbId, collectionId = "users", documentId = uid)
            val oldUsername = userDoc.data["username"]?.toString().orEmpty()
            // Same name as stored: leaves runCatching with success and writes nothing.
            if (oldUsername == newUsername) return@runCatching

            // Reject if the name is mapped to another user; a failed lookup means it is free
            try {
                val existing = db.getDocument(databaseId = dbId, collectionId = "usernames", documentId = newUsername)
                if (existing.data["uid"]?.toString() != uid) {
                    // runCatching is inline, so this return leaves changeUsername directly with
                    // the failure. A mapping that already belongs to this uid is not rejected.
                    return Result.failure(IllegalStateException("Username is already taken."))
                }
            } catch (e: Exception) {}

            // release old
            if (oldUsername.isNotBlank()) {
                try { db.deleteDocument(databaseId = dbId, collectionId = "usernames", documentId = oldUsername) } catch(_: Exception){}
            }

            // create new
            val perms = listOf(
                """read("any")""",
                """update("user:$uid")""",
                """delete("user:$uid")"""
            )
            // The mapping's document id is the username itself, so a second user cannot create the
            // same mapping id.
            db.createDocument(databaseId = dbId, collectionId = "usernames", documentId = newUsername, data = mapOf("uid" to uid), permissions = perms)
            
            // update user doc
            db.updateDocument(databaseId = dbId, collectionId = "users", documentId = uid, data = mapOf("username" to newUsername))

            // record history
            db.createDocument(
                databaseId = dbId,
                collectionId = "usernameHistory",
                documentId = ID.unique(),
                data = mapOf(
                    "uid" to uid,
                    "oldUsername" to oldUsername,
                    "newUsername" to newUsername,
                    "changedAt" to System.currentTimeMillis()
                )
            )

            // Only the username preference is touched; other mirrored fields stay as they were.
            preferences.setUsername(newUsername)
        }
    }

    // Returns at most the 10 newest changes for this uid, newest first. A missing or non-numeric
    // changedAt becomes 0, and any failure yields an empty list.
    suspend fun usernameHistory(uid: String): List<UsernameHistoryEntry> {
        val db = databases ?: return emptyList()
        return runCatching {
            db.listDocuments(
                databaseId = dbId,
                collectionId = "usernameHistory",
                queries = listOf(
                    Query.equal("uid", uid),
                    Query.orderDesc("changedAt"),
                    Query.limit(10)
                )
            ).documents.map { doc ->
                UsernameHistoryEntry(
                    oldUsername = doc.data["oldUsername"]?.toString().orEmpty(),
                    newUsername = doc.data["newUsername"]?.toString().orEmpty(),
                    changedAtMs = (doc.data["changedAt"] as? Number)?.toLong() ?: 0L
                )
            }
        }.onFailure { Log.e(TAG, "usernameHistory failed", it) }.getOrDefault(emptyList())
    }

    // Re-encodes the picked image, uploads it under the uid as file id, stores its view URL in
    // both photo fields remotely and locally, and returns the URL twice as (full, thumb).
    suspend fun uploadAvatar(uid: String, uri: Uri): Result<Pair<String, String>> {
        val db = databases ?: return Result.failure(IllegalStateException("Appwrite Databases unavailable"))
        val stor = storage ?: return Result.failure(IllegalStateException("Appwrite Storage unavailable"))
        
        return runCatching {
            // Longest side capped at 512 px; see scaleBitmap for the arithmetic.
            val fullBytes = encodeJpeg(uri, maxSide = 512, quality = 95)
            // InputFile.fromFile needs a file on disk, so the encoded bytes are written to a
            // per-uid cache file first.
            val file = java.io.File(context.cacheDir, "avatar_$uid.jpg")
            java.io.FileOutputStream(file).use { it.write(fullBytes) }

            try {
                // The file id is fixed to the uid, so any previous avatar is removed first. Errors
                // are ignored, which also covers a user with no avatar yet.
                stor.deleteFile(bucketId = "avatars", fileId = uid)
            } catch (e: Exception) {}
            
            val perms = listOf(
                """read("any")""",
                """update("user:$uid")""",
                """delete("user:$uid")"""
            )
            stor.createFile(
                bucketId = "avatars",
                fileId = uid,
                file = InputFile.fromFile(file),
                permissions = perms
            )
            
            // Appwrite viewer URL format
            val baseUrl = "https://sgp.cloud.appwrite.io"
            // The current time goes into the URL's query string so each upload produces a
            // different URL.
            val timestamp = System.currentTimeMillis()
            val viewUrl = "$baseUrl/v1/storage/buckets/avatars/files/$uid/view?project=YOUR_APPWRITE_PROJECT_ID&t=$timestamp"
            
            // Removes the cache copy once the upload has returned.
            file.delete()

            // Push to user doc
            db.updateDocument(
                databaseId = dbId,
                collectionId = "users",
                documentId = uid,
                data = mapOf("photoUrl" to viewUrl, "photoThumbUrl" to viewUrl)
            )
            
            // Runs only after the user document update succeeded.
            preferences.setPhotoUrls(viewUrl, viewUrl)
            viewUrl to viewUrl
        }.onFailure {
            Log.e(TAG, "uploadAvatar failed: ${it.message}", it)
        }
    }

    suspend fun saveFcmToken(uid: String, token: String) {
        // No-op.
    }

    // Refuses unless the signed-in account matches uid. It then frees the username and invite
    // code, wipes the user's rows in each listed collection, removes the avatar and the user
    // document, and ends the current session. Each step ignores its own errors so later steps
    // still run.
    suspend fun deleteAccount(uid: String): Result<Unit> {
        val db = databases ?: return Result.failure(IllegalStateException("Appwrite Databases unavailable"))
        val acc = account ?: return Result.failure(IllegalStateException("Auth unavailable"))
        
        return runCatching {
            val current = acc.get()
            // A non-local return from inside the inline runCatching, so this failure is not logged
            // by onFailure.
            if (current.id != uid) {
                return Result.failure(IllegalStateException("User not signed in or uid mismatch."))
            }

            // 1. fetch latest to clean up username and invite code
            var username: String? = null
            var inviteCode: String? = null
            try {
                // The user document is read before anything is deleted because it holds the keys
                // of the username and invite code documents.
                val doc = db.getDocument(dbId, "users", uid)
                username = doc.data["username"]?.toString()
                inviteCode = doc.data["inviteCode"]?.toString()
                
                if (username != null) {
                    try {
                        db.deleteDocument(dbId, "usernames", username)
                    } catch (e: Exception) {}
                }
            } catch (e: Exception) {}

            // Runs outside the try above, so inviteCode stays null and this is skipped if the user
            // document could not be read.
            if (!inviteCode.isNullOrBlank()) {
                try {
                    db.deleteDocument(dbId, "inviteCodes", inviteCode)
                } catch(e: Exception) {}
            }

            // 2. Delete all owned collections stuff for user
            suspend fun wipeCollection(collection: String, queries: List<String>) {
                // Lists the matches for the given queries and deletes them one by one. A failure
                // in listing or in any delete stops this collection but not the rest.
                try {
                    db.listDocuments(dbId, collection, queries).documents.forEach { doc ->
                        db.deleteDocument(dbId, collection, doc.id)
                    }
                } catch (e: Exception) {}
            }

            wipeCollection("feedEvents", listOf(Query.equal("ownerId", uid)))
            wipeCollection("habits", listOf(Query.equal("ownerId", uid)))
            wipeCollection("dailyLogs", listOf(Query.equal("ownerId", uid)))
            wipeCollection("friend_prefs", listOf(Query.equal("ownerUid", uid)))
            // Friendships are removed from both sides, once where the user is sender and once
            // where the user is receiver.
            wipeCollection("friendships", listOf(Query.equal("fromUid", uid)))
            wipeCollection("friendships", listOf(Query.equal("toUid", uid)))
            // Blocks are removed in both directions.
            wipeCollection("blocks", listOf(Query.equal("blockerUid", uid)))
            wipeCollection("blocks", listOf(Query.equal("blockedUid", uid)))
            
            // storage
            storage?.let {
                try { it.deleteFile("avatars", uid) } catch(_: Exception) {}
            }

            // 3. Delete user doc
            try {
                // Deleted after the collection wipes, so the profile is the last data removed
                // before the session ends.
                db.deleteDocument(dbId, "users", uid)
            } catch (e: Exception) {}

            // 4. Logout
            try { acc.deleteSession(sessionId = "current") } catch(_: Exception) {}
        }.onFailure { Log.e(TAG, "deleteAccount failed", it) }
    }

    // The input is sanitized so it matches stored mapping ids. The usernames mapping is tried
    // first; if that lookup fails, the "users" collection is queried by username and the first
    // match's id is returned, or null.
    suspend fun findUidByUsername(username: String): String? {
        val db = databases ?: return null
        val cleanUsername = sanitizeUsername(username)
        
        // Try the usernames mapping first
        try {
            val doc = db.getDocument(dbId, "usernames", cleanUsername)
            val fromData = doc.data["uid"]?.toString()
            return if (!fromData.isNullOrBlank()) fromData else doc.id
        } catch (e: AppwriteException) {
            // Fall through to the list lookup; only non-404 errors are logged
            if (e.code != 404) {
                Log.w(TAG, "findUidByUsername getDocument error: ${e.code} - ${e.message}")
            }
        } catch (e: Throwable) {
            Log.w(TAG, "findUidByUsername getDocument error", e)
        }

        // Fallback path: listDocuments
        return runCatching {
            // This path is reached after any failure of the mapping lookup, including a 404 for a
            // name that has no mapping document.
            val response = db.listDocuments(
                databaseId = dbId,
                collectionId = "users",
                queries = listOf(Query.equal("username", cleanUsername))
            )
            response.documents.firstOrNull()?.id
        }.getOrElse { e ->
            Log.w(TAG, "findUidByUsername listDocuments error", e)
            null
        }
    }

    // Trims and lowercases the input; a blank result returns null without a query. Returns the id
    // of the first user document whose email field equals it, or null on no match or error.
    suspend fun findUidByEmail(email: String): String? {
        val db = databases ?: return null
        val target = email.trim().lowercase()
        if (target.isBlank()) return null
        return runCatching {
            val response = db.listDocuments(
                databaseId = dbId,
                collectionId = "users",
                queries = listOf(Query.equal("email", target))
            )
            response.documents.firstOrNull()?.id
        }.getOrElse {
            Log.w(TAG, "findUidByEmail listDocuments error", it)
            null
        }
    }

    // Codes are trimmed and uppercased before lookup. A missing code document or any error yields
    // null.
    suspend fun findUidByInviteCode(code: String): String? {
        val db = databases ?: return null
        return runCatching {
            val target = code.trim().uppercase()
            val doc = db.getDocument(dbId, "inviteCodes", target)
            doc.data["uid"]?.toString()
        }.getOrNull()
    }

    // Reads another user's profile without touching local preferences; null on any error.
    suspend fun getPublicProfile(uid: String): UserProfile? {
        val db = databases ?: return null
        return runCatching {
            db.getDocument(dbId, "users", uid).toProfile(uid)
        }.getOrNull()
    }

    // Deletes the user document first, then its username and invite code documents. If reading or
    // deleting the user document throws, nothing else is attempted and the error is logged.
    suspend fun deleteUserData(uid: String) {
        val db = databases ?: return
        try {
            val userDoc = db.getDocument(dbId, "users", uid)
            val username = userDoc.data["username"]?.toString()
            val inviteCode = userDoc.data["inviteCode"]?.toString()

            // Deleted before the mappings; a failure here jumps to the outer catch and leaves both
            // mappings in place.
            db.deleteDocument(dbId, "users", uid)
            if (username != null) {
                try { db.deleteDocument(dbId, "usernames", username) } catch (e: Exception) {}
            }
            if (inviteCode != null) {
                try { db.deleteDocument(dbId, "inviteCodes", inviteCode) } catch (e: Exception) {}
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error deleting user data", e)
        }
    }

    // Returns base or the first suffixed variant that is free or already mapped to this uid. Any
    // failed lookup is treated as free. Without Databases it returns base unchecked.
    private suspend fun ensureUniqueUsername(base: String, uid: String): String {
        val db = databases ?: return base
        var candidate = base
        var n = 0
        while (true) {
            try {
                val doc = db.getDocument(dbId, "usernames", candidate)
                // A mapping already owned by this uid is reused, so calling again for the same
                // user is stable.
                if (doc.data["uid"]?.toString() == uid) return candidate
                // The base is trimmed to leave room for the suffix. With a 20-character base, n=1
                // gives its first 19 characters plus "1", n=10 gives its first 18 plus "10". A
                // short base like "alice" simply becomes "alice1", "alice2", and so on.
                n++
                // Shorten the base so the numeric suffix survives the 20-character limit
                candidate = sanitizeUsername(base.take(20 - n.toString().length) + n)
            } catch (e: Exception) {
                // Any exception, not only a missing document, ends the loop with the current
                // candidate.
                return candidate
            }
        }
    }

    // Claims a code by creating its inviteCodes document for uid and returns it. Without Databases
    // it returns a random code that nothing records.
    private suspend fun allocateInviteCode(uid: String): String {
        val db = databases ?: return AppwriteIds.randomInviteCode()
        val perms = listOf(
            """read("any")""",
            """update("user:$uid")""",
            """delete("user:$uid")"""
        )
        // Up to 8 random attempts; a successful read means the code is taken and the next attempt
        // follows.
        repeat(8) {
            val attempt = AppwriteIds.randomInviteCode()
            try {
                // An exception here means the code is available. If the create in the catch then
                // throws, the exception leaves this method.
                db.getDocument(dbId, "inviteCodes", attempt)
            } catch (e: Exception) {
                // Not found => available
                db.createDocument(databaseId = dbId, collectionId = "inviteCodes", documentId = attempt, data = mapOf("uid" to uid), permissions = perms)
                return attempt
            }
        }
        // After 8 taken codes, the last six characters of the uid, uppercased, are used. Example:
        // a uid ending "def456" gives "DEF456". The create error is ignored and the code is
        // returned regardless.
        val fallback = uid.takeLast(6).uppercase()
        try { db.createDocument(dbId, "inviteCodes", fallback, mapOf("uid" to uid), perms) } catch (e: Exception) {}
        return fallback
    }

    // Decodes the image at full size, shrinks it with scaleBitmap, and compresses it to JPEG at
    // the given quality in memory.
    private fun encodeJpeg(uri: Uri, maxSide: Int, quality: Int): ByteArray {
        val src = ImageDecoder.createSource(context.contentResolver, uri)
        val bitmap = ImageDecoder.decodeBitmap(src)
        val scaled = scaleBitmap(bitmap, maxSide)
        val output = ByteArrayOutputStream()
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, output)
        return output.toByteArray()
    }

    // Scales so the longer side equals maxSide while keeping the aspect ratio, truncating
    // fractional pixels. Example: 2000x1000 with maxSide 512 gives ratio 0.256 and a result of
    // 512x256.
    private fun scaleBitmap(src: Bitmap, maxSide: Int): Bitmap {
        val w = src.width
        val h = src.height
        val long = max(w, h)
        // Already small enough: the same bitmap is returned without copying.
        if (long <= maxSide) return src
        val ratio = maxSide.toFloat() / long
        return Bitmap.createScaledBitmap(src, (w * ratio).toInt(), (h * ratio).toInt(), true)
    }
}
