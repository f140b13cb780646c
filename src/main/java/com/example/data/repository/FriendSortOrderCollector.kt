/*
 * Turns each preferences snapshot into the friend sort order string and forwards it downstream;
 * FriendSortOrderFlow creates one per collection.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
class FriendSortOrderCollector<T>(
    private val collector: FlowCollector<String>,
    private val repository: UserPreferencesRepository
) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        // A null value fails this cast and throws.
        val prefs = value as Preferences
        // Falls back to "name" when the key is unset, so the emitted value is never null.
        val sortOrder = prefs[repository.FRIEND_SORT_ORDER] ?: "name"
        collector.emit(sortOrder)
    }
}
