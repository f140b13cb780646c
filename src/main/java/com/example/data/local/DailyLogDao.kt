/*
 * Declares the Room queries for daily_logs: per-owner reads for one date or one month, returned as
 * flows that re-emit when the table changes, inserts that replace rows with the same id, and bulk
 * deletes by habit or by owner.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface DailyLogDao {
    @Query("SELECT * FROM daily_logs WHERE ownerId = :ownerId AND date = :date")
    fun getLogsForDate(ownerId: String, date: String): Flow<List<DailyLogEntity>>

    /**
     * monthPrefix has % appended, so a prefix P matches every date text starting with P; an empty
     * prefix matches all of the owner's logs.
     */
    @Query("SELECT * FROM daily_logs WHERE ownerId = :ownerId AND date LIKE :monthPrefix || '%'")
    fun getLogsForMonth(ownerId: String, monthPrefix: String): Flow<List<DailyLogEntity>>
    
    /**
     * A log whose id already exists overwrites the stored row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLog(log: DailyLogEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLogs(logs: List<DailyLogEntity>)
    
    /**
     * Removes that habit's logs for every owner, because ownerId is not filtered.
     */
    @Query("DELETE FROM daily_logs WHERE habitId = :habitId")
    suspend fun deleteByHabitId(habitId: String)

    @Query("DELETE FROM daily_logs WHERE ownerId = :ownerId")
    suspend fun deleteByOwnerId(ownerId: String)
}
