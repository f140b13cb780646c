/*
 * Immutable snapshot of a user's profile fields; avatarColor and statusMessage have defaults when
 * omitted.
 */
package com.example.data.repository

data class UserProfile(
    val uid: String,
    val displayName: String,
    val username: String,
    val email: String,
    val photoUrl: String,
    val photoThumbUrl: String,
    val inviteCode: String,
    val avatarColor: String = "moss",
    val statusMessage: String = ""
)
