/*
 * Room row for one habit in the habits table, tied to its owner by ownerId and ordered by
 * sortOrder.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "habits")
data class HabitEntity(
    @PrimaryKey val id: String,
    val title: String,
    val category: String,
    val suggestedTime: String?,
    val isCore: Boolean,
    val isActive: Boolean,
    val sortOrder: Int,
    val ownerId: String
)
