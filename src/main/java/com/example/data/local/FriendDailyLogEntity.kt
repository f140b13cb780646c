/*
 * Room maps each row of friend_daily_logs to this class: one friend's state for one habit on one
 * date.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "friend_daily_logs")
data class FriendDailyLogEntity(
    @PrimaryKey val id: String,
    val friendUserId: String,
    val date: String,
    val habitId: String,
    val state: String
)
