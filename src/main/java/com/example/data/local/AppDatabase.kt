/*
 * Room database over five entity tables at schema version 7, with five abstract DAO getters that
 * Room implements; schema export is off, so no schema file is written.
 */
package com.example.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [HabitEntity::class, DailyLogEntity::class, FriendEntity::class, FriendDailyLogEntity::class, FeedEventEntity::class],
    version = 7,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun habitDao(): HabitDao
    abstract fun dailyLogDao(): DailyLogDao
    abstract fun friendDao(): FriendDao
    abstract fun friendDailyLogDao(): FriendDailyLogDao
    abstract fun feedEventDao(): FeedEventDao
}
