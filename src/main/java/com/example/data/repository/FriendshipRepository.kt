/*
 * Keeps the friend graph in sync between Appwrite collections and the local Room tables. Write
 * operations such as requests, accepts, blocks and preferences go to the remote collections first,
 * then patch the local friend table so the UI flows update at once. refreshFriends later rebuilds
 * the whole local friend table from the remote accepted and pending edges, plus the owner's
 * friend_prefs flags. Mutating methods return Result, while the read helpers and refreshFriends
 * fall back to empty, false or no-op when databases is null or a call fails.
 */
package com.example.data.repository

import android.util.Log
import com.example.data.appwrite.AppwriteIds
import com.example.data.local.FeedEventDao
import com.example.data.local.FeedEventEntity
import com.example.data.local.FriendDailyLogDao
import com.example.data.local.FriendDailyLogEntity
import com.example.data.local.FriendDao
import com.example.data.local.FriendEntity
import io.appwrite.Query
import io.appwrite.exceptions.AppwriteException
import io.appwrite.services.Databases
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.flow.Flow

/**
 * When databases is null, remote reads return empty or false and remote writes return a failed
 * Result; feedEventDao is optional and is only used by syncFriendProgress.
 */
class FriendshipRepository(
    private val friendDao: FriendDao,
    private val friendDailyLogDao: FriendDailyLogDao,
    private val feedEventDao: FeedEventDao? = null,
    private val userRepository: UserRepository,
    private val databases: Databases?
) {
    /**
     * Appwrite database id used by every collection call in this class.
     */
    val dbId = "rutin_db"

    /** Deletes a document; one that is already gone counts as deleted, any other failure throws. */
    private suspend fun deleteIfPresent(db: Databases, collectionId: String, documentId: String) {
        try {
            db.deleteDocument(dbId, collectionId, documentId)
        } catch (e: AppwriteException) {
            // A 404 means the document does not exist, so unblock, reject and unfriend still
            // succeed when the document was never there or was already removed.
            if (e.code != 404) throw e
        }
    }

    /**
     * Both flows come straight from Room, so they show the rows written by refreshFriends and by
     * the write methods' immediate local updates.
     */
    fun getFollowing(): Flow<List<FriendEntity>> = friendDao.getFollowing()
    fun getRequests(): Flow<List<FriendEntity>> = friendDao.getRequests()

    /**
     * Clears friends and their daily logs; feed events stored by syncFriendProgress are left in
     * place.
     */
    suspend fun clearLocal() {
        friendDao.clearAll()
        friendDailyLogDao.clearAll()
    }

    /** True if either side has blocked the other. Best-effort (returns false if Appwrite is unreachable). */
    suspend fun isBlockedEitherWay(firstUid: String, secondUid: String): Boolean {
        val db = databases ?: return false
        // A block is a document whose id is AppwriteIds.blockId(blocker, blocked), so each
        // direction is checked by fetching that id; any exception, including not found, counts as
        // no block.
        val aBlocksB = try {
            db.getDocument(dbId, "blocks", AppwriteIds.blockId(firstUid, secondUid))
            true
        } catch (e: Exception) {
            false
        }
        // The reverse lookup is only made when the first direction found no block.
        if (aBlocksB) return true
        return try {
            db.getDocument(dbId, "blocks", AppwriteIds.blockId(secondUid, firstUid))
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Creates the block first; if createDocument throws, the Result fails and neither the
     * friendship edge nor the local row is touched.
     */
    suspend fun blockUser(me: String, otherUid: String): Result<Unit> = runCatching {
        val db = databases ?: error("Appwrite Databases unavailable")
        val docId = AppwriteIds.blockId(me, otherUid)
        // The blocked user may read it too, so that isBlockedEitherWay finds it from their side.
        val permissions = listOf("read(\"user:$me\")", "read(\"user:$otherUid\")", "update(\"user:$me\")", "delete(\"user:$me\")")
        db.createDocument(
            databaseId = dbId, collectionId = "blocks", documentId = docId,
            data = mapOf("blockerUid" to me, "blockedUid" to otherUid, "createdAt" to System.currentTimeMillis()),
            permissions = permissions
        )
        // Remove the friendship edge if any; failures are ignored.
        try {
            db.deleteDocument(dbId, "friendships", AppwriteIds.friendshipId(me, otherUid))
        } catch (e: Exception) {
        }
        // The local row is removed whether or not the remote edge delete succeeded.
        friendDao.deleteByUserId(otherUid)
    }

    suspend fun unblockUser(me: String, otherUid: String): Result<Unit> = runCatching {
        val db = databases ?: error("Appwrite Databases unavailable")
        // Only the block this user placed is removed; a block the other side placed stays in
        // effect.
        deleteIfPresent(db, "blocks", AppwriteIds.blockId(me, otherUid))
    }

    /** Users this person has blocked (best-effort read; returns empty on failure), enriched with profiles. */
    suspend fun listBlocked(me: String): List<FriendEntity> {
        val db = databases ?: return emptyList()
        return try {
            // Lists only blocks this user created, not blocks other users placed on them.
            val queries = listOf(io.appwrite.Query.equal("blockerUid", me))
            val result = db.listDocuments(dbId, "blocks", queries)
            // Entries with no blockedUid, or whose public profile can't be loaded, are dropped.
            // avatarSeed and photoUrl both use the thumbnail and fall back to the full photo URL.
            result.documents.mapNotNull { doc ->
                val uid = doc.data["blockedUid"]?.toString() ?: return@mapNotNull null
                val profile = userRepository.getPublicProfile(uid) ?: return@mapNotNull null
                FriendEntity(
                    friendUserId = uid,
                    displayName = profile.displayName,
                    username = profile.username,
                    avatarSeed = profile.photoThumbUrl.ifBlank { profile.photoUrl },
                    friendshipStatus = "BLOCKED",
                    photoUrl = profile.photoThumbUrl.ifBlank { profile.photoUrl },
                    avatarColor = profile.avatarColor,
                    statusMessage = profile.statusMessage
                )
            }
        } catch (t: Throwable) {
            Log.e(TAG, "listBlocked failed", t)
            emptyList()
        }
    }

    /** IDs of the users in the local following list. */
    suspend fun followingIds(): Set<String> = friendDao.getFollowingOnce().map { it.friendUserId }.toSet()

    /** Look up [username] (a leading @ is ignored) and send that user a request. */
    suspend fun sendRequestByUsername(me: String, username: String): Result<Unit> {
        // For example '  @alice ' becomes 'alice'; only one leading @ is removed.
        val cleanUsername = username.trim().removePrefix("@")
        if (cleanUsername.isBlank()) return Result.failure(IllegalArgumentException("Please enter a valid username."))

        // Exceptions from the lookup are returned unchanged, while a null result (no such user)
        // becomes a readable message.
        val otherUid = try {
            userRepository.findUidByUsername(cleanUsername)
        } catch (e: Exception) {
            return Result.failure(e)
        } ?: return Result.failure(
            IllegalArgumentException("User '@$cleanUsername' does not exist. Please check the spelling.")
        )
        
        // sendRequest still applies its self, block and duplicate checks to the resolved uid.
        return sendRequest(me, otherUid)
    }

    suspend fun sendRequestByInviteCode(me: String, code: String): Result<Unit> {
        // Codes are looked up in upper case, so ' ab12 ' is searched as 'AB12'.
        val cleanCode = code.trim().uppercase()
        if (cleanCode.isBlank()) return Result.failure(IllegalArgumentException("Please enter an invite code."))

        // Unlike the username path, an exception from this lookup is not caught here.
        val otherUid = userRepository.findUidByInviteCode(cleanCode)
            ?: return Result.failure(IllegalArgumentException("Invalid invite code '$cleanCode'. User not found."))
            
        return sendRequest(me, otherUid)
    }

    /** Send a request to [otherUid], guarding against self / duplicates / blocks. */
    suspend fun sendRequest(me: String, otherUid: String): Result<Unit> {
        if (me == otherUid) {
            return Result.failure(IllegalArgumentException("You cannot send a friend request to yourself."))
        }

        // This runs before the databases null check, and isBlockedEitherWay returns false without
        // databases, but the null check below then stops the request anyway.
        if (isBlockedEitherWay(me, otherUid)) {
            return Result.failure(IllegalArgumentException("Unable to send friend request to this user."))
        }

        val db = databases ?: return Result.failure(IllegalStateException("Appwrite Databases unavailable"))
        val other = userRepository.getPublicProfile(otherUid)
            ?: return Result.failure(IllegalArgumentException("User not found."))
        // Used only in messages: username 'bob' gives '@bob', and a blank username falls back to
        // the display name.
        val friendIdentifier = if (other.username.isNotBlank()) "@${other.username}" else other.displayName
        
        return runCatching {
            val docId = AppwriteIds.friendshipId(me, otherUid)
            // Any fetch error is treated as no existing document, so createDocument below makes
            // the decision.
            val existingDoc = try {
                db.getDocument(dbId, "friendships", docId)
            } catch (e: Exception) {
                null
            }

            // Only an accepted or pending status stops the request here; any other status goes on
            // to createDocument with the same id.
            if (existingDoc != null) {
                val status = existingDoc.data["status"]?.toString()
                when {
                    status == "accepted" -> return Result.failure(
                        IllegalArgumentException("You and $friendIdentifier are already friends!")
                    )
                    status == "pending" -> return Result.failure(
                        IllegalArgumentException("A friend request with $friendIdentifier is already pending.")
                    )
                }
            }

            // Both users may read, update and delete the edge, which lets the recipient accept or
            // reject it.
            val permissions = listOf(
                "read(\"user:$me\")", "read(\"user:$otherUid\")",
                "update(\"user:$me\")", "update(\"user:$otherUid\")",
                "delete(\"user:$me\")", "delete(\"user:$otherUid\")"
            )
            // The sender's local list is not changed; the recipient sees the request as a
            // REQUESTED row after refreshFriends.
            db.createDocument(
                databaseId = dbId, collectionId = "friendships", documentId = docId,
                data = mapOf(
                    "fromUid" to me, "toUid" to otherUid,
                    "status" to "pending", "createdAt" to System.currentTimeMillis()
                ),
                permissions = permissions
            )
        }
    }

    /** Accept an incoming request from [fromUid]: flip pending->accepted and add them to following. */
    suspend fun acceptRequest(me: String, fromUid: String): Result<Unit> = runCatching {
        val db = databases ?: error("Appwrite Databases unavailable")
        val docId = AppwriteIds.friendshipId(me, fromUid)
        val permissions = listOf(
            "read(\"user:$me\")", "read(\"user:$fromUid\")",
            "update(\"user:$me\")", "update(\"user:$fromUid\")",
            "delete(\"user:$me\")", "delete(\"user:$fromUid\")"
        )
        // Only a pending request sent to me can be accepted.
        val request = db.getDocument(dbId, "friendships", docId).data
        if (request["status"]?.toString() != "pending" || request["toUid"]?.toString() != me) {
            error("There is no pending friend request from this user.")
        }
        // The request exists, so if the update fails the create below fails as well.
        try {
            // Permissions are passed again so both users keep access after the status change.
            db.updateDocument(dbId, "friendships", docId,
                mapOf("status" to "accepted"), permissions)
        } catch (e: Exception) {
            db.createDocument(dbId, "friendships", docId,
                mapOf("fromUid" to fromUid, "toUid" to me,
                      "status" to "accepted",
                      "createdAt" to System.currentTimeMillis()),
                permissions)
        }
        // Reflect the new friend locally right away (refreshFriends will reconcile next time).
        userRepository.getPublicProfile(fromUid)?.let { other ->
            friendDao.insertFriends(listOf(FriendEntity(
                friendUserId = fromUid, displayName = other.displayName, username = other.username,
                avatarSeed = other.photoThumbUrl.ifBlank { other.username }, friendshipStatus = "FOLLOWING",
                photoUrl = other.photoThumbUrl.ifBlank { other.photoUrl },
                avatarColor = other.avatarColor, statusMessage = other.statusMessage
            )))
        }
    }

    /** Decline/ignore an incoming request from [fromUid]. */
    suspend fun rejectRequest(me: String, fromUid: String): Result<Unit> = runCatching {
        val db = databases ?: error("Appwrite Databases unavailable")
        // The whole edge is deleted, so the requester can later send a new request under the same
        // id.
        deleteIfPresent(db, "friendships", AppwriteIds.friendshipId(me, fromUid))
        // Removes the requester's local row, whether it was listed as a request or as a friend.
        friendDao.deleteByUserId(fromUid)
    }

    /** Unfriend / remove a contact (drops the friendship edge; blocking is separate). */
    suspend fun deleteFriend(me: String, otherUid: String): Result<Unit> = runCatching {
        val db = databases ?: error("Appwrite Databases unavailable")
        // The remote delete runs first; if it throws anything other than a 404, the Result fails
        // and the local rows stay.
        deleteIfPresent(db, "friendships", AppwriteIds.friendshipId(me, otherUid))
        friendDao.deleteByUserId(otherUid)
        // This also clears that friend's cached daily logs, which rejectRequest does not do.
        friendDailyLogDao.deleteForFriend(otherUid)
    }

    /**
     * Accepted edges become FOLLOWING rows and incoming pending edges become REQUESTED rows, each
     * carrying the owner's pin, favorite and restricted flags. The local table is replaced only
     * after both remote lists have loaded, so a failed fetch leaves the old rows in place.
     */
    suspend fun refreshFriends(me: String) {
        val db = databases ?: return
        try {
            // 0. Fetch friend preferences to preserve them
            val prefsMap = try {
                // associate keeps the last document when two share a friendId; if the fetch fails,
                // every flag defaults to false.
                db.listDocuments(dbId, "friend_prefs", queries = listOf(Query.equal("ownerUid", me)))
                    .documents.associate { doc ->
                        val friendId = doc.data["friendId"]?.toString() ?: ""
                        friendId to doc
                    }
            } catch (e: Exception) {
                emptyMap()
            }

            // 1. Friendship edges where this person is involved and accepted
            val acceptedEdges = try {
                // One query for each side, so that other users' edges don't fill the page.
                val allAcceptedEdges = listOf("fromUid", "toUid").flatMap { side ->
                    db.listDocuments(dbId, "friendships", queries = listOf(Query.equal(side, me), Query.equal("status", "accepted"))).documents
                }
                // Each query already limits one side to me; this filter keeps only edges that name
                // me on either side.
                allAcceptedEdges.filter { doc ->
                    doc.data["fromUid"]?.toString() == me || doc.data["toUid"]?.toString() == me
                }
            } catch (e: Exception) {
                // Without the edges, the stored friends and requests are kept.
                return
            }

            val followingList = mutableListOf<FriendEntity>()
            for (doc in acceptedEdges) {
                val data = doc.data
                // If fromUid is me, the friend is toUid; otherwise the friend is fromUid.
                val otherUid = if (data["fromUid"]?.toString() == me) data["toUid"]?.toString() else data["fromUid"]?.toString()
                if (otherUid == null) continue
                // A friend whose public profile can't be loaded is left out of the rebuilt list,
                // so they disappear locally until a later refresh succeeds.
                val profile = userRepository.getPublicProfile(otherUid) ?: continue
                
                val prefDoc = prefsMap[otherUid]
                // A flag is true only when it is stored as a Boolean true; a missing value or any
                // other type reads as false.
                val isPinned = prefDoc?.data?.get("isPinned") as? Boolean ?: false
                val isFavorite = prefDoc?.data?.get("isFavorite") as? Boolean ?: false
                val isRestricted = prefDoc?.data?.get("isRestricted") as? Boolean ?: false

                followingList.add(
                    FriendEntity(
                        friendUserId = otherUid, displayName = profile.displayName, username = profile.username,
                        avatarSeed = profile.photoThumbUrl.ifBlank { profile.username }, friendshipStatus = "FOLLOWING",
                        photoUrl = profile.photoThumbUrl.ifBlank { profile.photoUrl },
                        avatarColor = profile.avatarColor, statusMessage = profile.statusMessage,
                        isPinned = isPinned, isFavorite = isFavorite, isRestricted = isRestricted
                    )
                )
            }

            // 2. Pending edges where this person is the recipient (incoming requests)
            val requestedList = try {
                val pendingDocs = db.listDocuments(
                    dbId, "friendships",
                    queries = listOf(
                        Query.equal("toUid", me),
                        Query.equal("status", "pending")
                    )
                ).documents

                val requests = mutableListOf<FriendEntity>()
                for (doc in pendingDocs) {
                    val requesterUid = doc.data["fromUid"]?.toString() ?: continue
                    val profile = userRepository.getPublicProfile(requesterUid) ?: continue
                    
                    val prefDoc = prefsMap[requesterUid]
                    val isPinned = prefDoc?.data?.get("isPinned") as? Boolean ?: false
                    val isFavorite = prefDoc?.data?.get("isFavorite") as? Boolean ?: false
                    val isRestricted = prefDoc?.data?.get("isRestricted") as? Boolean ?: false

                    requests.add(
                        FriendEntity(
                            friendUserId = requesterUid, displayName = profile.displayName, username = profile.username,
                            avatarSeed = profile.photoThumbUrl.ifBlank { profile.username }, friendshipStatus = "REQUESTED",
                            photoUrl = profile.photoThumbUrl.ifBlank { profile.photoUrl },
                            avatarColor = profile.avatarColor, statusMessage = profile.statusMessage,
                            isPinned = isPinned, isFavorite = isFavorite, isRestricted = isRestricted
                        )
                    )
                }
                requests
            } catch (e: Exception) {
                return
            }

            // Update Room database
            friendDao.clearAll()
            // The table was just cleared, so these inserts are its full new contents; an empty
            // list skips the DAO call.
            if (followingList.isNotEmpty()) {
                friendDao.insertFriends(followingList)
            }
            if (requestedList.isNotEmpty()) {
                friendDao.insertFriends(requestedList)
            }
        } catch (t: Throwable) {
            // Failures outside the guarded fetches, such as DAO errors, are only logged, so the
            // caller never sees an exception.
            Log.e(TAG, "refreshFriends failed", t)
        }
    }

    fun getLogsBetweenDates(startDate: String, endDate: String): Flow<List<FriendDailyLogEntity>> = friendDailyLogDao.getLogsBetweenDates(startDate, endDate)

    /**
     * Writes one flag to the owner's friend_prefs document, creating the document on first use,
     * then copies the flag into the local friend row.
     */
    suspend fun updateFriendPreference(me: String, friendId: String, key: String, value: Boolean): Result<Unit> = runCatching {
        val db = databases ?: error("Appwrite Databases unavailable")
        // Ordered (owner, friend), so each side keeps its own preferences.
        val prefId = AppwriteIds.blockId(me, friendId)
        // Only the owner may read or change their own preferences.
        val permissions = listOf(
            "read(\"user:$me\")", "update(\"user:$me\")", "delete(\"user:$me\")"
        )
        try {
            // Any update error, not only not-found, falls back to create; if create also throws,
            // the Result fails before the local row is touched.
            db.updateDocument(dbId, "friend_prefs", prefId, mapOf(key to value), permissions)
        } catch (e: Exception) {
            // Update failed, create the document instead
            db.createDocument(
                dbId, "friend_prefs", prefId,
                mapOf("ownerUid" to me, "friendId" to friendId, key to value),
                permissions
            )
        }
        
        // Update the local Room cache right away
        val localEntity = friendDao.getFriend(friendId)
        if (localEntity != null) {
            // An unknown key is still written remotely but leaves the local row unchanged;
            // refreshFriends reads only these three keys.
            val updated = when (key) {
                "isPinned" -> localEntity.copy(isPinned = value)
                "isFavorite" -> localEntity.copy(isFavorite = value)
                "isRestricted" -> localEntity.copy(isRestricted = value)
                else -> localEntity
            }
            // Writes the copied row back under the same friendUserId.
            friendDao.insertFriends(listOf(updated))
        }
    }

    /**
     * Gathers the last seven days of progress for every local FOLLOWING friend, then replaces each
     * friend's cached daily logs and adds any feed events.
     */
    suspend fun syncFriendProgress(me: String) {
        val friends = friendDao.getFollowingOnce()
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // Seven strings, newest first: i = 0 is today and i = 6 is six days back, in the default
        // time zone, formatted as yyyy-MM-dd with Locale.US digits.
        val dateList = (0..6).map { i ->
            val cal = Calendar.getInstance()
            cal.add(Calendar.DAY_OF_YEAR, -i)
            sdf.format(cal.time)
        }

        // Friends and dates are computed before this check, but nothing is deleted or written when
        // databases is null.
        val db = databases ?: return
        val allLogs = mutableListOf<FriendDailyLogEntity>()
        val allFeedEvents = mutableListOf<FeedEventEntity>()

        // coroutineScope waits for every child coroutine started inside the call, so the two lists
        // are complete before the writes below read them.
        kotlinx.coroutines.coroutineScope {
            syncFriendProgress(friends, dateList, db, this@FriendshipRepository, allLogs, allFeedEvents)
        }

        // Write to local DAOs
        friends.forEach { friend ->
            friendDailyLogDao.deleteForFriend(friend.friendUserId)
        }
        // Logs were deleted for every friend in the list, including those with no new logs, so old
        // days from earlier syncs are not kept.
        if (allLogs.isNotEmpty()) {
            friendDailyLogDao.insertLogs(allLogs)
        }
        // Feed events are stored only when a FeedEventDao was supplied.
        if (allFeedEvents.isNotEmpty() && feedEventDao != null) {
            feedEventDao.insertAll(allFeedEvents)
        }
    }

    /**
     * TAG labels the Log.e calls made by listBlocked and refreshFriends.
     */
    companion object {
        private const val TAG = "FriendshipRepository"
    }
}
