/*
 * Room queries for friends' daily habit logs: batch upserts, date and date-range reads returned as
 * Flows, and deletes by friend, by habit or of every row.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface FriendDailyLogDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLogs(logs: List<FriendDailyLogEntity>)

    @Query("SELECT * FROM friend_daily_logs WHERE date = :date")
    fun getLogsForDate(date: String): Flow<List<FriendDailyLogEntity>>

    /**
     * Both bounds are inclusive and compared as text, so the range follows calendar order only for
     * date strings that sort lexicographically.
     */
    @Query("SELECT * FROM friend_daily_logs WHERE date >= :startDate AND date <= :endDate")
    fun getLogsBetweenDates(startDate: String, endDate: String): Flow<List<FriendDailyLogEntity>>

    @Query("DELETE FROM friend_daily_logs WHERE friendUserId = :friendUserId")
    suspend fun deleteForFriend(friendUserId: String)

    @Query("DELETE FROM friend_daily_logs WHERE habitId = :habitId")
    suspend fun deleteByHabitId(habitId: String)

    @Query("DELETE FROM friend_daily_logs")
    suspend fun clearAll()
}
