package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface FeedEventDao {
    /**
     * Emits only the 100 newest rows by createdAtMs. Older rows stay stored but are never emitted,
     * and rows with equal timestamps come in no fixed order.
     */
    @Query("SELECT * FROM feed_events ORDER BY createdAtMs DESC LIMIT 100")
    fun observeFeed(): Flow<List<FeedEventEntity>>

    /**
     * An event whose id is already stored replaces the stored row entirely.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(events: List<FeedEventEntity>)

    /**
     * Matches the title text exactly, so the actor's events of different habits that share a title
     * are all deleted.
     */
    @Query("DELETE FROM feed_events WHERE habitTitle = :habitTitle AND actorUid = :actorUid")
    suspend fun deleteByHabitTitle(habitTitle: String, actorUid: String)

    @Query("DELETE FROM feed_events WHERE actorUid = :actorUid")
    suspend fun deleteByActorUid(actorUid: String)

    @Query("DELETE FROM feed_events")
    suspend fun clearAll()
}
