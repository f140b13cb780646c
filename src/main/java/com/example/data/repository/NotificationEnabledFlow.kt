/*
 * Builds the reminders flag flow over a preferences flow, leaving key lookup and the false default
 * to NotificationEnabledCollector.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences

/**
 * Maps the Preferences flow to a flow of the reminders on/off flag.
 */
class NotificationEnabledFlow(
    private val source: kotlinx.coroutines.flow.Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : kotlinx.coroutines.flow.Flow<Boolean> {
    /**
     * Each collect re-subscribes to the source, and every Preferences snapshot yields one flag.
     */
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Boolean>) {
        // No buffering or deduplication is added; each upstream emit waits until downstream has
        // handled the flag.
        source.collect(NotificationEnabledCollector(collector, repository))
    }
}
