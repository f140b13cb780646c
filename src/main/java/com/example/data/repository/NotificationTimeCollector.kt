/*
 * Used by NotificationTimeFlow to turn each preferences snapshot into one reminder time string.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences

/**
 * Reads the reminder time from Preferences and emits it, or "20:00" when unset.
 */
class NotificationTimeCollector<T>(
    private val collector: kotlinx.coroutines.flow.FlowCollector<String>,
    private val repository: UserPreferencesRepository
) : kotlinx.coroutines.flow.FlowCollector<T> {
    /**
     * The stored string is passed on unparsed. Only an absent key is replaced, so any stored text
     * reaches downstream as it is.
     */
    override suspend fun emit(value: T) {
        // The cast throws ClassCastException if the source emits anything other than Preferences.
        val prefs = value as Preferences
        // Without a stored time, "20:00" is emitted, so downstream always receives a time string.
        collector.emit(prefs[repository.NOTIFICATION_TIME] ?: "20:00")
    }
}
