/*
 * Keeps a local Room cache of community feed events in step with an Appwrite collection.
 * Publishing writes the event to Room first and then, when a Databases client is present, creates
 * the remote document under the same id. Refreshing queries the collection concurrently in chunks
 * of at most 100 actor UIDs, turns the documents into entities and replaces the whole cache with
 * them. With a null client the repository works locally only: publish still inserts, and refresh
 * returns without touching the cache. Remote failures are logged, not thrown.
 */
package com.example.data.repository

import android.util.Log
import com.example.data.local.FeedEventDao
import com.example.data.local.FeedEventEntity
import io.appwrite.ID
import io.appwrite.Query
import io.appwrite.services.Databases
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Community feed backed by Appwrite `feedEvents`; permissions let each user update/delete only their own events.
 * Remote feed docs are cached in Room and the UI always shows the cached Room state.
 */
class FeedRepository(
    private val feedEventDao: FeedEventDao,
    private val databases: Databases?
) {

    /**
     * Returns the DAO stream as is, so observers see every insert and clear made by publishEvent
     * and refreshFeed.
     */
    fun observeLocalFeed() = feedEventDao.observeFeed()

    suspend fun clearLocal() {
        feedEventDao.clearAll()
    }

    suspend fun publishEvent(
        actorUid: String,
        actorName: String,
        actorPhoto: String,
        habitTitle: String,
        date: String,
        state: String
    ) {
        // One id is used for both the Room row and the Appwrite document, so the row and the
        // document a later refresh fetches share a key.
        val docId = ID.unique()
        // The same timestamp is stored as createdAtMs locally and as createdAt remotely, which
        // refreshFeed orders and sorts on.
        val now = System.currentTimeMillis()

        val localEntity = FeedEventEntity(
            id = docId,
            actorUid = actorUid,
            actorName = actorName,
            actorPhoto = actorPhoto,
            habitTitle = habitTitle,
            date = date,
            createdAtMs = now,
            state = state
        )

        // A failed local insert is only logged, so the remote create below still runs.
        try {
            feedEventDao.insertAll(listOf(localEntity))
        } catch (t: Throwable) {
            Log.e(TAG, "Local feed insert failed", t)
        }

        if (databases == null) return

        try {
            val data = mapOf(
                "actorUid" to actorUid,
                "actorName" to actorName,
                "actorPhoto" to actorPhoto,
                "habitTitle" to habitTitle,
                "date" to date,
                "state" to state,
                "createdAt" to now
            )
            // Readable by signed-in users; update/delete only the actor.
            val permissions = listOf(
                "read(\"users\")",
                "update(\"user:$actorUid\")",
                "delete(\"user:$actorUid\")"
            )
            // If this create fails, the local row remains until the next successful refresh. That
            // refresh clears the cache and reinserts only fetched documents, so the event then
            // drops out of the feed.
            databases.createDocument(
                databaseId = "rutin_db",
                collectionId = "feedEvents",
                documentId = docId,
                data = data,
                permissions = permissions
            )
        } catch (t: Throwable) {
            Log.e(TAG, "publishEvent remote create failed", t)
        }
    }

    /**
     * Pulls the feedEvents of the allowed UIDs from Appwrite and replaces the local cache with
     * the newest 100 of them, unless a query failed and nothing was fetched.
     */
    suspend fun refreshFeed(allowedUids: Set<String>) {
        // Without a client there is nothing to refresh from, and the cache is left untouched.
        val db = databases ?: return
        // No allowed actors means an empty feed, so the cache is cleared rather than queried.
        if (allowedUids.isEmpty()) {
            feedEventDao.clearAll()
            return
        }

        try {
            val all = mutableListOf<FeedEventEntity>()
            // Written from the concurrent chunk blocks. Any single failing chunk sets it.
            var failed = false
            // Waits for every chunk. The distinctBy on id removes duplicates, which appear when
            // several chunks fall back to the same unfiltered list.
            coroutineScope {
                // For example, 250 UIDs give chunks of 100, 100 and 50, each fetched in its own
                // async query.
                allowedUids.chunked(100).map { chunk ->
                    async {
                        try {
                            // The newest 100 events of the chunk. If the filtered query throws, the
                            // unfiltered list is fetched and filtered by the actor check below.
                            val res = try {
                                db.listDocuments(
                                    databaseId = "rutin_db",
                                    collectionId = "feedEvents",
                                    queries = listOf(Query.equal("actorUid", chunk), Query.orderDesc("createdAt"), Query.limit(100))
                                )
                            } catch (t: Throwable) {
                                // Fallback: list without the actorUid filter.
                                db.listDocuments(
                                    databaseId = "rutin_db",
                                    collectionId = "feedEvents",
                                    queries = listOf(Query.orderDesc("createdAt"), Query.limit(100))
                                )
                            }
                            // Rows rejected by the actor check become null and are dropped here.
                            res.documents.mapNotNull { doc ->
                                val data = doc.data
                                val actor = data["actorUid"]?.toString() ?: ""
                                val rawHabit = data["habitTitle"]?.toString() ?: ""
                                // Known keys are shown as their display text. Any other value is
                                // kept unchanged.
                                val resolvedHabit = when (rawHabit) {
                                    "core_1" -> "Wake up at 4:30 AM"
                                    "core_2" -> "Drink two glasses of water before brushing"
                                    "core_3" -> "Brush, freshen up, perform ablution"
                                    "core_4" -> "Morning prayer"
                                    "core_5" -> "Eat black seed and honey after prayer"
                                    "core_6" -> "Read at least 10 pages"
                                    "core_7" -> "30 minutes outdoor walk + free-hand exercise"
                                    "core_8" -> "Shower + breakfast"
                                    "core_9" -> "No added sugar all day"
                                    "core_10" -> "No fried food"
                                    "core_11" -> "Wash face/hands multiple times, ablution"
                                    "core_12" -> "Dinner finished by 8:30–9:00 PM"
                                    "core_13" -> "Post-dinner walk, ideally combined with Isha prayer"
                                    "core_14" -> "Sleep by 10:00–10:30 PM, no screens 1 hour before"
                                    else -> rawHabit
                                }
                                // Keeps only rows whose actor belongs to the allowed set. This is
                                // what trims the fallback's unfiltered results to the wanted
                                // actors.
                                if (actor !in chunk && actor !in allowedUids) {
                                    // Ignore foreign or malformed rows.
                                    return@mapNotNull null
                                }
                                // Missing text fields become empty, and a missing state becomes
                                // DONE. A missing or non-numeric createdAt becomes the current
                                // time, which sorts the row to the top.
                                FeedEventEntity(
                                    id = doc.id,
                                    actorUid = actor,
                                    actorName = data["actorName"]?.toString() ?: "",
                                    actorPhoto = data["actorPhoto"]?.toString() ?: "",
                                    habitTitle = resolvedHabit,
                                    date = data["date"]?.toString() ?: "",
                                    createdAtMs = (data["createdAt"] as? Number)?.toLong() ?: System.currentTimeMillis(),
                                    state = data["state"]?.toString() ?: "DONE"
                                )
                            }
                        } catch (t: Throwable) {
                            // The failed chunk contributes nothing, and the other chunks' results
                            // are still used.
                            Log.e(TAG, "failed fetching feed chunk", t)
                            failed = true
                            emptyList()
                        }
                    }
                }.awaitAll().flatten().distinctBy { it.id }.let { all.addAll(it) }
            }
            // If nothing was fetched because a query failed, the existing cache is kept rather than
            // cleared, so a failed refresh does not blank the feed.
            if (all.isEmpty() && failed) return
            // The cache is replaced, not merged, so rows that exist only locally are removed.
            feedEventDao.clearAll()
            // Merged chunks can hold more than 100 rows, for example three full chunks give 300.
            // Sorting globally and taking 100 keeps the newest across all chunks.
            feedEventDao.insertAll(all.sortedByDescending { it.createdAtMs }.take(100))
        } catch (t: Throwable) {
            // If clearAll succeeds but insertAll then throws, the cache is left empty until the
            // next refresh.
            Log.e(TAG, "refreshFeed failed", t)
        }
    }

    companion object {
        private const val TAG = "FeedRepository"
    }
}
