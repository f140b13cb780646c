/*
 * One username change: previous and new name, with the change time in epoch milliseconds.
 */
package com.example.data.repository

data class UsernameHistoryEntry(val oldUsername: String, val newUsername: String, val changedAtMs: Long)
