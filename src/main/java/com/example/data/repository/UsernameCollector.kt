/*
 * The per-collection adapter behind UsernameFlow. Each value it receives becomes exactly one
 * username string, which is forwarded to the downstream collector at once; nothing is buffered or
 * remembered between emissions.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences

/**
 * Reads the username from Preferences and emits it, or an empty string when unset.
 */
class UsernameCollector<T>(
    private val collector: kotlinx.coroutines.flow.FlowCollector<String>,
    private val repository: UserPreferencesRepository
) : kotlinx.coroutines.flow.FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast throws ClassCastException if the source emits anything other than Preferences.
        val prefs = value as Preferences
        // A missing username becomes an empty string, so downstream never sees null.
        collector.emit(prefs[repository.USERNAME] ?: "")
    }
}
