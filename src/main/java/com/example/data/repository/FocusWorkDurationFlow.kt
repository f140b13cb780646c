/*
 * Exposes the focus work duration as a Flow of Int: every collect call starts its own collection
 * of the Preferences flow, routing each snapshot through FocusWorkDurationCollector.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FocusWorkDurationFlow(
    private val flow: Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(FocusWorkDurationCollector(collector, repository))
    }
}
