/*
 * Room access to the friends table, using the friendshipStatus text to separate followed users
 * from pending requests and friendUserId for single lookups and deletes.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface FriendDao {
    @Query("SELECT * FROM friends WHERE friendshipStatus = 'FOLLOWING'")
    fun getFollowing(): Flow<List<FriendEntity>>

    /**
     * Same query as getFollowing, but this reads one snapshot for callers that need the list once
     * instead of observing changes.
     */
    @Query("SELECT * FROM friends WHERE friendshipStatus = 'FOLLOWING'")
    suspend fun getFollowingOnce(): List<FriendEntity>

    @Query("SELECT * FROM friends WHERE friendshipStatus = 'REQUESTED'")
    fun getRequests(): Flow<List<FriendEntity>>

    @Query("SELECT * FROM friends WHERE friendUserId = :friendUserId LIMIT 1")
    suspend fun getFriend(friendUserId: String): FriendEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFriends(friends: List<FriendEntity>)

    @Query("DELETE FROM friends WHERE friendUserId = :friendUserId")
    suspend fun deleteByUserId(friendUserId: String)

    @Query("DELETE FROM friends")
    suspend fun clearAll()
}
