/*
 * Pulls one friend's dailyLogs documents for a single date from Appwrite and converts each into a
 * FriendDailyLogEntity. DONE, UNDONE and MISSED states also get a FeedEventEntity, after a
 * readable habit title is resolved. Custom habits may cost one extra habits lookup per log, and
 * core ids map to fixed titles. Any failure other than cancellation yields two empty lists.
 */
package com.example.data.repository

import com.example.data.local.FeedEventEntity
import com.example.data.local.FriendDailyLogEntity
import com.example.data.local.FriendEntity
import io.appwrite.Query
import io.appwrite.services.Databases
import kotlinx.coroutines.CancellationException

/**
 * Fetches one friend's logs for one date and turns them into log rows and feed events.
 */
suspend fun fetchFriendLogsAndEvents(db: Databases, repository: FriendshipRepository, friend: FriendEntity, dateStr: String): Pair<List<FriendDailyLogEntity>, List<FeedEventEntity>> {
    // Filled in document order, and only returned together once every document has been processed.
    val friendLogs = mutableListOf<FriendDailyLogEntity>()
    val feedEvents = mutableListOf<FeedEventEntity>()
    try {
        // Both filters apply together: the owner must be the friend and the date must equal
        // dateStr exactly as given.
        val queriesLogs = listOf(Query.equal("ownerId", friend.friendUserId), Query.equal("date", dateStr))
        // Each document's data map is read by string keys and its values are converted with
        // toString, so a non-string habitId or state is still compared as text.
        val logsList = db.listDocuments(repository.dbId, "dailyLogs", queriesLogs)
        logsList.documents.forEach { doc ->
            val habitId = doc.data["habitId"]?.toString() ?: ""
            // A log with no state counts as DONE.
            val state = doc.data["state"]?.toString() ?: "DONE"
            // The title falls back from habitTitle to title to the habit id, or to "Daily Habit"
            // when the id is blank.
            var friendDailyLogHabitTitle = doc.data["habitTitle"]?.toString() ?: (doc.data["title"]?.toString() ?: if (habitId.isBlank()) "Daily Habit" else habitId)
            // Only custom habits whose title fell back to their id need the extra lookup; if it
            // fails, the id stays as the title.
            if (friendDailyLogHabitTitle == habitId && !habitId.startsWith("core_") && habitId.isNotBlank()) {
                // Example: habitId h7 with no habitTitle or title first gets the title h7, which
                // triggers this lookup; a habit titled Stretch then replaces it. core_3 skips the
                // lookup and is mapped below.
                try {
                    val habitDoc = db.getDocument(repository.dbId, "habits", habitId)
                    val habitTitle = habitDoc.data["title"]?.toString()
                    if (habitTitle != null) friendDailyLogHabitTitle = habitTitle
                } catch (_: Throwable) {}
            }
            // Built-in core habits are stored by id only; map them to their titles
            if (friendDailyLogHabitTitle == "core_1") friendDailyLogHabitTitle = "Wake up at 4:30 AM"
            else if (friendDailyLogHabitTitle == "core_2") friendDailyLogHabitTitle = "Drink two glasses of water before brushing"
            else if (friendDailyLogHabitTitle == "core_3") friendDailyLogHabitTitle = "Brush, freshen up, perform ablution"
            else if (friendDailyLogHabitTitle == "core_4") friendDailyLogHabitTitle = "Morning prayer"
            else if (friendDailyLogHabitTitle == "core_5") friendDailyLogHabitTitle = "Eat black seed and honey after prayer"
            else if (friendDailyLogHabitTitle == "core_6") friendDailyLogHabitTitle = "Read at least 10 pages"
            else if (friendDailyLogHabitTitle == "core_7") friendDailyLogHabitTitle = "30 minutes outdoor walk + free-hand exercise"
            else if (friendDailyLogHabitTitle == "core_8") friendDailyLogHabitTitle = "Shower + breakfast"
            else if (friendDailyLogHabitTitle == "core_9") friendDailyLogHabitTitle = "No added sugar all day"
            else if (friendDailyLogHabitTitle == "core_10") friendDailyLogHabitTitle = "No fried food"
            else if (friendDailyLogHabitTitle == "core_11") friendDailyLogHabitTitle = "Wash face/hands multiple times, ablution"
            else if (friendDailyLogHabitTitle == "core_12") friendDailyLogHabitTitle = "Dinner finished by 8:30–9:00 PM"
            else if (friendDailyLogHabitTitle == "core_13") friendDailyLogHabitTitle = "Post-dinner walk, ideally combined with Isha prayer"
            else if (friendDailyLogHabitTitle == "core_14") friendDailyLogHabitTitle = "Sleep by 10:00–10:30 PM, no screens 1 hour before"
            // Every log is kept whatever its state; only feed events are filtered below.
            friendLogs.add(FriendDailyLogEntity(doc.id, friend.friendUserId, dateStr, habitId, state))
            
            // Example: a log with state SKIPPED is kept as a log row but gets no feed event. The
            // author name is the friend's displayName, or the username when that is blank.
            if (state == "MISSED" || state == "UNDONE" || state == "DONE") {
                // Non-numeric timestamps count as missing, falling back to createdAt, then to the
                // current time.
                val updatedAt = (doc.data["updatedAt"] as? Number)?.toLong() ?: (doc.data["createdAt"] as? Number)?.toLong() ?: System.currentTimeMillis()
                // The event id is derived from the log id, so syncing the same log again yields
                // the same event id.
                feedEvents.add(FeedEventEntity("synced_${doc.id}", friend.friendUserId, friend.displayName.ifBlank { friend.username }, friend.photoUrl, friendDailyLogHabitTitle, dateStr, updatedAt, state))
            }
        }
        // Reached only if every document converted without throwing.
        return Pair(friendLogs, feedEvents)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the caller's coroutine stops, instead of receiving empty
        // lists as if the fetch had failed.
        throw e
    } catch (_: Throwable) {
        // Any failure discards the partial results for this friend and date
        return Pair(emptyList(), emptyList())
    }
}
