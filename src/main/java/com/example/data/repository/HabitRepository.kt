/*
 * Keeps a user's habits and daily habit logs in local DAOs and mirrors them to an Appwrite
 * database. Read methods return local Flows. Write methods change the local tables first and then
 * try the remote call, which usually attempts an update and falls back to a create, logging or
 * swallowing remote failures. Log writes are also copied into the friend-log table, and a log
 * upload that fails is handed to SyncWorker through WorkManager. The reset and restore methods
 * rebuild the local tables from a fixed list of fourteen core habits or from paged Appwrite
 * queries, with core habit cloud ids carrying the owner's id as a suffix.
 */
package com.example.data.repository

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.example.data.appwrite.AppwriteIds
import com.example.data.local.DailyLogDao
import com.example.data.local.DailyLogEntity
import com.example.data.local.FeedEventEntity
import com.example.data.local.FriendDailyLogEntity
import com.example.data.local.HabitDao
import com.example.data.local.HabitEntity
import com.example.data.worker.SyncWorker
import io.appwrite.models.Document
import io.appwrite.services.Databases
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.flow.Flow

/**
 * Passing null for databases turns every remote step into a no-op, so the repository works purely
 * on the device. A null feedEventDao likewise skips the feed-event clean-up and restore steps.
 */
class HabitRepository(
    private val context: Context,
    private val habitDao: HabitDao,
    private val dailyLogDao: DailyLogDao,
    private val friendDailyLogDao: com.example.data.local.FriendDailyLogDao,
    private val feedEventDao: com.example.data.local.FeedEventDao? = null,
    private val databases: Databases?
) {
    /**
     * Appwrite database id passed to every remote call; the collections used under it are habits
     * and dailyLogs.
     */
    private val dbId = "rutin_db"

    /** Core habits have the same ids for every user, so their cloud documents add the owner's id. */
    private fun remoteId(habit: HabitEntity) = if (habit.isCore) "${habit.id}_${habit.ownerId}" else habit.id

    /** Every document that [queries] match, read 100 at a time. */
    private suspend fun listAll(dbs: Databases, collectionId: String, queries: List<String>): List<Document<Map<String, Any>>> {
        // The offset is the number of documents gathered so far, so no separate counter is needed.
        // For example, 250 matches arrive as pages of 100, 100 and 50 at offsets 0, 100 and 200,
        // and the 50-item page ends the loop. With exactly 200 matches a third request returns an
        // empty page, which also ends it. Any exception propagates, and the pages already read are
        // lost with it.
        val documents = mutableListOf<Document<Map<String, Any>>>()
        while (true) {
            val page = dbs.listDocuments(dbId, collectionId, queries + listOf(io.appwrite.Query.limit(100), io.appwrite.Query.offset(documents.size))).documents
            documents += page
            if (page.size < 100) return documents
        }
    }

    /**
     * These read methods touch only the local DAOs and never Appwrite; callers see later changes
     * through the returned Flows.
     */
    fun getActiveHabits(ownerId: String): Flow<List<HabitEntity>> = habitDao.getActiveHabits(ownerId)

    fun getLogsForDate(ownerId: String, date: String): Flow<List<DailyLogEntity>> =
        dailyLogDao.getLogsForDate(ownerId, date)

    fun getLogsForMonth(ownerId: String, monthPrefix: String): Flow<List<DailyLogEntity>> =
        dailyLogDao.getLogsForMonth(ownerId, monthPrefix)

    suspend fun updateHabitLog(ownerId: String, date: String, habitId: String, state: String) {
        // AppwriteIds.logId maps the same owner, date and habit to the same id, so the local row
        // and the cloud document for one habit-day share a single key.
        val id = AppwriteIds.logId(ownerId, date, habitId)
        val entity = DailyLogEntity(id = id, date = date, habitId = habitId, state = state, ownerId = ownerId)
        // The local row is written before any network work, so the change appears in the local
        // Flows even when offline or when the upload fails.
        dailyLogDao.insertLog(entity)
        
        // Mirror the user's own habit state into the friend log table
        friendDailyLogDao.insertLogs(listOf(
            com.example.data.local.FriendDailyLogEntity(
                id = id,
                friendUserId = ownerId,
                date = date,
                habitId = habitId,
                state = state
            )
        ))

        // The remote steps run only when a Databases client exists, and the local writes above are
        // not undone if they fail.
        databases?.let { dbs ->
            try {
                val dataMap = mapOf("ownerId" to ownerId, "date" to date, "habitId" to habitId, "state" to state)
                // Unlike habits, logs also grant read to the users role, which in Appwrite means
                // any signed-in account. Other users' clients can therefore read this log, while
                // only the owner may update or delete it.
                val robustPerms = listOf(
                    "read(\"user:$ownerId\")",
                    "read(\"users\")",
                    "update(\"user:$ownerId\")",
                    "delete(\"user:$ownerId\")"
                )
                try {
                    // Update is tried first; any throwable, not only a not-found error, falls
                    // through to the create call below.
                    dbs.updateDocument(
                        databaseId = dbId,
                        collectionId = "dailyLogs",
                        documentId = id,
                        data = dataMap,
                        permissions = robustPerms
                    )
                } catch (e: Throwable) {
                    // If not found or error, create new
                    try {
                        dbs.createDocument(
                            databaseId = dbId,
                            collectionId = "dailyLogs",
                            documentId = id,
                            data = dataMap,
                            permissions = robustPerms
                        )
                    } catch (e2: Throwable) {
                        android.util.Log.e("HabitRepository", "createDocument dailyLogs failed", e2)
                        // SyncWorker retries the upload later; a newer state of this log replaces
                        // the upload still pending.
                        WorkManager.getInstance(context).enqueueUniqueWork(
                            "sync_log_$id",
                            ExistingWorkPolicy.REPLACE,
                            OneTimeWorkRequestBuilder<SyncWorker>()
                                .setInputData(workDataOf("ownerId" to ownerId, "date" to date, "habitId" to habitId, "state" to state))
                                .build()
                        )
                    }
                }
            } catch (e: Throwable) {
                // Catches anything thrown while building the request or scheduling the retry, so
                // updateHabitLog never throws for remote problems.
                android.util.Log.e("HabitRepository", "updateHabitLog remote error", e)
            }
        }
    }

    /**
     * Stores the habit locally, then creates its cloud document under habit.id with owner-only
     * read, update and delete permissions.
     */
    suspend fun addHabit(habit: HabitEntity) {
        habitDao.insertHabits(listOf(habit))
        
        val dataMap = mapOf(
            "title" to habit.title,
            "category" to habit.category,
            "suggestedTime" to (habit.suggestedTime ?: ""),
            "isCore" to habit.isCore,
            "isActive" to habit.isActive,
            "sortOrder" to habit.sortOrder,
            "ownerId" to habit.ownerId
        )

        val robustPerms = listOf(
            "read(\"user:${habit.ownerId}\")",
            "update(\"user:${habit.ownerId}\")",
            "delete(\"user:${habit.ownerId}\")"
        )

        // Remote failures never reach the caller; a duplicate id or a network error leaves the
        // habit on the device only.
        try {
            databases?.createDocument(
                databaseId = dbId,
                collectionId = "habits",
                documentId = habit.id,
                data = dataMap,
                permissions = robustPerms
            )
        } catch (e: Exception) {
            // Remote create failures are ignored
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Writes the local change, then upserts the cloud copy with the same field map and permissions
     * that addHabit uses.
     */
    suspend fun updateHabit(habit: HabitEntity) {
        habitDao.updateHabit(habit)
        
        val dataMap = mapOf(
            "title" to habit.title,
            "category" to habit.category,
            "suggestedTime" to (habit.suggestedTime ?: ""),
            "isCore" to habit.isCore,
            "isActive" to habit.isActive,
            "sortOrder" to habit.sortOrder,
            "ownerId" to habit.ownerId
        )

        val robustPerms = listOf(
            "read(\"user:${habit.ownerId}\")",
            "update(\"user:${habit.ownerId}\")",
            "delete(\"user:${habit.ownerId}\")"
        )

        try {
            // Acts as an upsert: update by remoteId, and on any Exception create the document with
            // the same id and data, so a missing cloud copy is recreated. For core_3 owned by abc,
            // both calls target core_3_abc. A failure in the create lands in the outer catch.
            try {
                databases?.updateDocument(
                    databaseId = dbId,
                    collectionId = "habits",
                    documentId = remoteId(habit),
                    data = dataMap,
                    permissions = robustPerms
                )
            } catch (e: Exception) {
                // Fall back to creating the document when the update fails
                databases?.createDocument(
                    databaseId = dbId,
                    collectionId = "habits",
                    documentId = remoteId(habit),
                    data = dataMap,
                    permissions = robustPerms
                )
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    suspend fun deleteHabit(habit: HabitEntity) {
        // Local removal goes habit first, then its logs and friend-log copies by habit id, then
        // feed events. Feed events are matched by title and owner because they store the habit's
        // title rather than its id.
        habitDao.deleteHabit(habit)
        dailyLogDao.deleteByHabitId(habit.id)
        friendDailyLogDao.deleteByHabitId(habit.id)
        feedEventDao?.deleteByHabitTitle(habit.title, habit.ownerId)
        
        databases?.let { dbs ->
            try {
                // The log clean-up below sits inside this same try, so it runs only after the
                // habit document delete succeeds.
                dbs.deleteDocument(
                    databaseId = dbId,
                    collectionId = "habits",
                    documentId = remoteId(habit)
                )

                try {
                    // All matching logs are gathered before any is deleted, so deletions cannot
                    // shift the paging offsets. Each delete failure is swallowed so that one bad
                    // document does not stop the rest.
                    val logsList = listAll(
                        dbs,
                        collectionId = "dailyLogs",
                        queries = listOf(
                            io.appwrite.Query.equal("ownerId", habit.ownerId),
                            io.appwrite.Query.equal("habitId", habit.id)
                        )
                    )
                    logsList.forEach { doc ->
                        try {
                            dbs.deleteDocument(dbId, "dailyLogs", doc.id)
                        } catch (e2: Throwable) {}
                    }
                } catch (e: Throwable) {}
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    suspend fun getHabitCount(ownerId: String): Int = habitDao.getHabitCount(ownerId)

    suspend fun seedCoreHabits(ownerId: String) {
        // Seeding happens only when the owner has no local habits at all, so repeated calls do
        // nothing once any habit exists.
        val count = habitDao.getHabitCount(ownerId)
        if (count == 0) {
            // Ids core_1 to core_14 are the same for every owner, and sortOrder follows list
            // order. A null suggestedTime is sent to Appwrite as an empty string, which
            // restoreUserData reads back as null.
            val defaultHabits = listOf(
                HabitEntity("core_1", "Wake up at 4:30 AM", "physical", "04:30", true, true, 1, ownerId),
                HabitEntity("core_2", "Drink two glasses of water before brushing", "physical", "04:35", true, true, 2, ownerId),
                HabitEntity("core_3", "Brush, freshen up, perform ablution", "physical", "04:45", true, true, 3, ownerId),
                HabitEntity("core_4", "Morning prayer", "spiritual", "05:00", true, true, 4, ownerId),
                HabitEntity("core_5", "Eat black seed and honey after prayer", "food", "05:15", true, true, 5, ownerId),
                HabitEntity("core_6", "Read at least 10 pages", "mind", "05:20", true, true, 6, ownerId),
                HabitEntity("core_7", "30 minutes outdoor walk + free-hand exercise", "physical", "06:00", true, true, 7, ownerId),
                HabitEntity("core_8", "Shower + breakfast", "food", "06:45", true, true, 8, ownerId),
                HabitEntity("core_9", "No added sugar all day", "food", null, true, true, 9, ownerId),
                HabitEntity("core_10", "No fried food", "food", null, true, true, 10, ownerId),
                HabitEntity("core_11", "Wash face/hands multiple times, ablution", "spiritual", null, true, true, 11, ownerId),
                HabitEntity("core_12", "Dinner finished by 8:30–9:00 PM", "food", "20:30", true, true, 12, ownerId),
                HabitEntity("core_13", "Post-dinner walk, ideally combined with Isha prayer", "physical", "21:00", true, true, 13, ownerId),
                HabitEntity("core_14", "Sleep by 10:00–10:30 PM, no screens 1 hour before", "sleep", "22:00", true, true, 14, ownerId)
            )
            habitDao.insertHabits(defaultHabits)
            
            // Seed core habits in the Appwrite database
            try {
                databases?.let { dbs ->
                    defaultHabits.forEach { habit ->
                        val dataMap = mapOf(
                            "title" to habit.title,
                            "category" to habit.category,
                            "suggestedTime" to (habit.suggestedTime ?: ""),
                            "isCore" to habit.isCore,
                            "isActive" to habit.isActive,
                            "sortOrder" to habit.sortOrder,
                            "ownerId" to habit.ownerId
                        )
                        val robustPerms = listOf(
                            "read(\"user:${habit.ownerId}\")",
                            "update(\"user:${habit.ownerId}\")",
                            "delete(\"user:${habit.ownerId}\")"
                        )
                        // Each create is tried on its own, so one failure, such as a document that
                        // already exists with that id, does not stop the remaining habits.
                        try {
                            dbs.createDocument(
                                databaseId = dbId,
                                collectionId = "habits",
                                documentId = remoteId(habit),
                                data = dataMap,
                                permissions = robustPerms
                            )
                        } catch (e: Exception) {
                            // Remote create failures are ignored
                        }
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Resets the owner to the fourteen core habits. Custom habits, all logs, friend-log copies and
     * the owner's feed events are removed locally and in Appwrite, and then the core list is
     * written back.
     */
    suspend fun restoreDefaultHabits(ownerId: String) {
        habitDao.deleteCustomHabits(ownerId)
        dailyLogDao.deleteByOwnerId(ownerId)
        friendDailyLogDao.deleteForFriend(ownerId)
        // Feed events are removed by actor, so every feed entry this user produced goes, not only
        // those tied to custom habits.
        feedEventDao?.deleteByActorUid(ownerId)
        
        // Explicitly wipe out custom habits and habit logs from active Appwrite cloud storage
        databases?.let { dbs ->
            try {
                // 1. Delete custom habits for this user from Appwrite
                val habitsList = listAll(
                    dbs,
                    collectionId = "habits",
                    queries = listOf(
                        io.appwrite.Query.equal("ownerId", ownerId),
                        io.appwrite.Query.equal("isCore", false)
                    )
                )
                habitsList.forEach { document ->
                    try {
                        dbs.deleteDocument(dbId, "habits", document.id)
                    } catch (e: Exception) {}
                }

                // 2. Delete the user's daily logs from Appwrite cloud storage
                val logsList = listAll(
                    dbs,
                    collectionId = "dailyLogs",
                    queries = listOf(
                        io.appwrite.Query.equal("ownerId", ownerId)
                    )
                )
                logsList.forEach { document ->
                    try {
                        dbs.deleteDocument(dbId, "dailyLogs", document.id)
                    } catch (e: Exception) {}
                }
            } catch (e: Throwable) {
            }
        }
        
        // These are the same fourteen defaults as in seedCoreHabits, so a change to one list has
        // to be made in the other.
        val defaultHabits = listOf(
                HabitEntity("core_1", "Wake up at 4:30 AM", "physical", "04:30", true, true, 1, ownerId),
                HabitEntity("core_2", "Drink two glasses of water before brushing", "physical", "04:35", true, true, 2, ownerId),
                HabitEntity("core_3", "Brush, freshen up, perform ablution", "physical", "04:45", true, true, 3, ownerId),
                HabitEntity("core_4", "Morning prayer", "spiritual", "05:00", true, true, 4, ownerId),
                HabitEntity("core_5", "Eat black seed and honey after prayer", "food", "05:15", true, true, 5, ownerId),
                HabitEntity("core_6", "Read at least 10 pages", "mind", "05:20", true, true, 6, ownerId),
                HabitEntity("core_7", "30 minutes outdoor walk + free-hand exercise", "physical", "06:00", true, true, 7, ownerId),
                HabitEntity("core_8", "Shower + breakfast", "food", "06:45", true, true, 8, ownerId),
                HabitEntity("core_9", "No added sugar all day", "food", null, true, true, 9, ownerId),
                HabitEntity("core_10", "No fried food", "food", null, true, true, 10, ownerId),
                HabitEntity("core_11", "Wash face/hands multiple times, ablution", "spiritual", null, true, true, 11, ownerId),
                HabitEntity("core_12", "Dinner finished by 8:30–9:00 PM", "food", "20:30", true, true, 12, ownerId),
                HabitEntity("core_13", "Post-dinner walk, ideally combined with Isha prayer", "physical", "21:00", true, true, 13, ownerId),
                HabitEntity("core_14", "Sleep by 10:00–10:30 PM, no screens 1 hour before", "sleep", "22:00", true, true, 14, ownerId)
            )
        habitDao.insertHabits(defaultHabits)
        
        // Restore default habits in Appwrite cloud storage
        try {
            databases?.let { dbs ->
                defaultHabits.forEach { habit ->
                    val dataMap = mapOf(
                        "title" to habit.title,
                        "category" to habit.category,
                        "suggestedTime" to (habit.suggestedTime ?: ""),
                        "isCore" to habit.isCore,
                        "isActive" to habit.isActive,
                        "sortOrder" to habit.sortOrder,
                        "ownerId" to habit.ownerId
                    )
                    try {
                        // This upsert passes no permissions argument; the create fallback runs
                        // only if the update throws.
                        dbs.updateDocument(dbId, "habits", remoteId(habit), dataMap)
                    } catch (e: Exception) {
                        try {
                            dbs.createDocument(dbId, "habits", remoteId(habit), dataMap)
                        } catch (e2: Exception) {}
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds local habits, logs, friend-log copies and feed events from Appwrite, and does
     * nothing when there is no Databases client.
     */
    suspend fun restoreUserData(ownerId: String) {
        databases?.let { dbs ->
            try {
                // Fetch all habits for this user using pagination
                val fetchedHabits = mutableListOf<HabitEntity>()
                // Paging is done by hand so that a failure midway keeps the pages already read,
                // whereas listAll would lose them all.
                var offset = 0
                try {
                    while (true) {
                        val queryHabits = listOf(
                            io.appwrite.Query.equal("ownerId", ownerId),
                            io.appwrite.Query.limit(100),
                            io.appwrite.Query.offset(offset)
                        )
                        val cloudHabits = dbs.listDocuments(
                            databaseId = dbId,
                            collectionId = "habits",
                            queries = queryHabits
                        )
                        cloudHabits.documents.forEach { doc ->
                            val data = doc.data
                            // removeSuffix undoes remoteId: core_3_abc for owner abc becomes
                            // core_3, and a custom id without the suffix is kept as is. Missing
                            // fields fall back to an empty title and category, not core, active,
                            // and sortOrder 0.
                            fetchedHabits.add(
                                HabitEntity(
                                    id = doc.id.removeSuffix("_$ownerId"),
                                    title = data["title"]?.toString() ?: "",
                                    category = data["category"]?.toString() ?: "",
                                    suggestedTime = data["suggestedTime"]?.toString()?.takeIf { it.isNotBlank() },
                                    isCore = data["isCore"] as? Boolean ?: false,
                                    isActive = data["isActive"] as? Boolean ?: true,
                                    sortOrder = (data["sortOrder"] as? Number)?.toInt() ?: 0,
                                    ownerId = ownerId
                                )
                            )
                        }
                        // A page shorter than the limit of 100 is the last one; a full page moves
                        // the offset on by 100.
                        if (cloudHabits.documents.size < 100) break
                        offset += 100
                    }
                } catch (e: Exception) {
                    // Keep the habits fetched before the failure
                }
                // Habits are stored before the logs are read so that the title lookup below can
                // find them. With nothing fetched, seedCoreHabits fills in defaults, but only if
                // the owner has no local habits yet.
                if (fetchedHabits.isNotEmpty()) {
                    habitDao.insertHabits(fetchedHabits)
                } else {
                    seedCoreHabits(ownerId)
                }
                
                // Fetch all daily logs for this user using pagination
                val fetchedLogs = mutableListOf<DailyLogEntity>()
                val fetchedFriendLogs = mutableListOf<FriendDailyLogEntity>()
                val fetchedFeedEvents = mutableListOf<FeedEventEntity>()
                // Locale.US keeps digit parsing independent of the device locale, though parsing
                // still uses the device's default time zone.
                val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                offset = 0
                try {
                    while (true) {
                        // Each page first asks for this owner's logs only; if that query throws,
                        // the same offset is fetched again without the owner filter.
                        val cloudLogs = try {
                            val queryLogs = listOf(
                                io.appwrite.Query.equal("ownerId", ownerId),
                                io.appwrite.Query.limit(100),
                                io.appwrite.Query.offset(offset)
                            )
                            dbs.listDocuments(
                                databaseId = dbId,
                                collectionId = "dailyLogs",
                                queries = queryLogs
                            )
                        } catch (e: Throwable) {
                            // Retry the page without the owner filter; owners are checked per document below
                            dbs.listDocuments(
                                databaseId = dbId,
                                collectionId = "dailyLogs",
                                queries = listOf(
                                    io.appwrite.Query.limit(100),
                                    io.appwrite.Query.offset(offset)
                                )
                            )
                        }
                        cloudLogs.documents.forEach { doc ->
                            val data = doc.data
                            val logOwner = data["ownerId"]?.toString() ?: ""
                            // This owner check is what keeps other users' logs out of the results
                            // when the unfiltered fallback was used.
                            if (logOwner == ownerId) {
                                val date = data["date"]?.toString() ?: ""
                                val habitId = data["habitId"]?.toString() ?: ""
                                // A log without a state field is taken as DONE.
                                val state = data["state"]?.toString() ?: "DONE"
                                // The title comes from a habitTitle field on the log if present,
                                // else from the local habit with this id, else the raw habit id.
                                val resolvedTitle = doc.data["habitTitle"]?.toString() ?: habitDao.getHabitById(habitId)?.title ?: habitId
                                // Logs without a date or habit id are skipped entirely, and none
                                // of the three entities is built for them.
                                if (date.isNotBlank() && habitId.isNotBlank()) {
                                    // Rebuilding the id instead of using doc.id keeps the local
                                    // key in the form that updateHabitLog uses.
                                    val logIdStr = com.example.data.appwrite.AppwriteIds.logId(ownerId, date, habitId)
                                    fetchedLogs.add(
                                        DailyLogEntity(
                                            id = logIdStr,
                                            date = date,
                                            habitId = habitId,
                                            state = state,
                                            ownerId = ownerId
                                        )
                                    )
                                    fetchedFriendLogs.add(
                                        com.example.data.local.FriendDailyLogEntity(
                                            id = logIdStr,
                                            friendUserId = ownerId,
                                            date = date,
                                            habitId = habitId,
                                            state = state
                                        )
                                    )
                                    // The synced_user_log_ prefix plus the log id gives each
                                    // restored event a stable id, so a second restore produces the
                                    // same ids again. createdAtMs is midnight of the log's date in
                                    // the default time zone, or the current time if the date fails
                                    // to parse.
                                    fetchedFeedEvents.add(
                                        FeedEventEntity(
                                            id = "synced_user_log_$logIdStr",
                                            actorUid = ownerId,
                                            actorName = "User",
                                            actorPhoto = "",
                                            habitTitle = resolvedTitle,
                                            date = date,
                                            // The log's own day, so restored events keep their order.
                                            createdAtMs = runCatching { dayFormat.parse(date)!!.time }.getOrDefault(System.currentTimeMillis()),
                                            state = state
                                        )
                                    )
                                }
                            }
                        }
                        // Stopping depends on the raw page size, not on how many documents passed
                        // the owner check, so the unfiltered path reads every page of the
                        // collection.
                        if (cloudLogs.documents.size < 100) break
                        offset += 100
                    }
                } catch (e: Throwable) {
                    // A failure here keeps whatever logs were gathered before it; they are still
                    // inserted below.
                    android.util.Log.e("HabitRepository", "Error fetching dailyLogs in restoreUserData", e)
                }
                if (fetchedLogs.isNotEmpty()) {
                    dailyLogDao.insertLogs(fetchedLogs)
                }
                // Friend-log copies are inserted even when the list is empty, unlike the logs and
                // feed events around them.
                friendDailyLogDao.insertLogs(fetchedFriendLogs)
                if (fetchedFeedEvents.isNotEmpty()) {
                    feedEventDao?.insertAll(fetchedFeedEvents)
                }
            } catch (e: Throwable) {
                // Any other failure, for example from the habit insert, ends in seedCoreHabits,
                // which again does nothing if local habits already exist.
                android.util.Log.e("HabitRepository", "restoreUserData error", e)
                // Fall back to seeding the core habits
                seedCoreHabits(ownerId)
            }
        }
    }
}
