/*
 * Row of daily_logs, keyed by a text id that inserts replace on; all five columns are strings.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "daily_logs")
data class DailyLogEntity(
    @PrimaryKey
    val id: String,
    val date: String,
    val habitId: String,
    val state: String,
    val ownerId: String
)
