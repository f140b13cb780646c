/*
 * Room access to the habits table: a live stream of one owner's active habits, lookups by id,
 * counts, and insert, update and delete writes.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface HabitDao {
    /**
     * The Flow emits again when the habits table changes; inactive habits are left out, and the
     * rest come in ascending sortOrder.
     */
    @Query("SELECT * FROM habits WHERE ownerId = :ownerId AND isActive = 1 ORDER BY sortOrder ASC")
    fun getActiveHabits(ownerId: String): Flow<List<HabitEntity>>

    @Query("SELECT * FROM habits WHERE id = :id LIMIT 1")
    suspend fun getHabitById(id: String): HabitEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHabits(habits: List<HabitEntity>)

    @Update
    suspend fun updateHabit(habit: HabitEntity)

    /**
     * Deletes only rows whose isCore matches the argument, so the default false keeps the owner's
     * core habits.
     */
    @Query("DELETE FROM habits WHERE ownerId = :ownerId AND isCore = :isCore")
    suspend fun deleteCustomHabits(ownerId: String, isCore: Boolean = false)

    @Delete
    suspend fun deleteHabit(habit: HabitEntity)

    @Query("SELECT COUNT(*) FROM habits WHERE ownerId = :ownerId")
    suspend fun getHabitCount(ownerId: String): Int

    /**
     * Reads across all owners, and skips habits whose suggestedTime is null.
     */
    @Query("SELECT * FROM habits WHERE isActive = 1 AND suggestedTime IS NOT NULL")
    suspend fun getActiveHabitsWithReminders(): List<HabitEntity>
}
