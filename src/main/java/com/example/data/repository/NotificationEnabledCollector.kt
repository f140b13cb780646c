/*
 * Used by NotificationEnabledFlow to map each preferences snapshot to one Boolean.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences

/**
 * Reads the reminders on/off flag from Preferences and emits it, or false when unset.
 */
class NotificationEnabledCollector<T>(
    private val collector: kotlinx.coroutines.flow.FlowCollector<Boolean>,
    private val repository: UserPreferencesRepository
) : kotlinx.coroutines.flow.FlowCollector<T> {
    /**
     * Exactly one Boolean is emitted per snapshot, true only when the stored flag is true, so
     * repeated snapshots can repeat the same value.
     */
    override suspend fun emit(value: T) {
        // The cast throws ClassCastException if the source emits anything other than Preferences.
        val prefs = value as Preferences
        // An unset flag reads as false, so notifications stay off until explicitly stored.
        collector.emit(prefs[repository.NOTIFICATION_ENABLED] ?: false)
    }
}
