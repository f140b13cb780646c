/*
 * Room row for one friend in the friends table, with display fields, a status string and
 * per-friend flags.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * friendUserId is the primary key, so each friend user has at most one row.
 */
@Entity(tableName = "friends")
data class FriendEntity(
    @PrimaryKey val friendUserId: String,
    val displayName: String,
    val username: String,
    val avatarSeed: String,
    val friendshipStatus: String,
    val photoUrl: String = "",
    val avatarColor: String = "moss",
    val statusMessage: String = "",
    val isPinned: Boolean = false,
    val isFavorite: Boolean = false,
    val isRestricted: Boolean = false
)
