/*
 * Room maps each row of feed_events to this class: one actor's habit event on a date, with state
 * defaulting to DONE.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "feed_events")
data class FeedEventEntity(
    @PrimaryKey val id: String,
    val actorUid: String,
    val actorName: String,
    val actorPhoto: String,
    val habitTitle: String,
    val date: String,
    val createdAtMs: Long,
    val state: String = "DONE"
)
