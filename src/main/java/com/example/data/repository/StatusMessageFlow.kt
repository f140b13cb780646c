/*
 * Exposes the status message as a Flow of String: every collect call starts its own collection of
 * the Preferences flow, routing each snapshot through StatusMessageCollector.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StatusMessageFlow(
    private val flow: Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(StatusMessageCollector(collector, repository))
    }
}
