/*
 * Fetches logs and feed events for every friend and date concurrently, then appends the results to
 * the caller's lists.
 */
package com.example.data.repository

import com.example.data.local.FeedEventEntity
import com.example.data.local.FriendDailyLogEntity
import com.example.data.local.FriendEntity
import io.appwrite.services.Databases
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

suspend fun CoroutineScope.syncFriendProgress(friends: List<FriendEntity>, dates: List<String>, db: Databases, repository: FriendshipRepository, logs: MutableList<FriendDailyLogEntity>, feedEvents: MutableList<FeedEventEntity>) {
    // Starts one async fetch per friend-date pair, so 3 friends and 2 dates give 6 fetches.
    val deferredPairs = friends.flatMap { friend ->
        dates.map { dateStr ->
            async { fetchFriendLogsAndEvents(db, repository, friend, dateStr) }
        }
    }
    // Adds results in friend-then-date order only after every fetch succeeds; if any fetch fails,
    // awaitAll throws and nothing is added.
    deferredPairs.awaitAll().forEach { (l, f) ->
        logs.addAll(l)
        feedEvents.addAll(f)
    }
}
