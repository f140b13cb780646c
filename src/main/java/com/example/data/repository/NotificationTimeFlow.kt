/*
 * Builds the reminder time flow over a preferences flow, with the "20:00" default applied in
 * NotificationTimeCollector.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences

/**
 * Maps the Preferences flow to a flow of reminder time strings.
 */
class NotificationTimeFlow(
    private val source: kotlinx.coroutines.flow.Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : kotlinx.coroutines.flow.Flow<String> {
    /**
     * Each collect re-subscribes to the source, and every Preferences snapshot yields one time.
     */
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String>) {
        // Each upstream emit waits until downstream has handled the mapped time; nothing is
        // buffered.
        source.collect(NotificationTimeCollector(collector, repository))
    }
}
