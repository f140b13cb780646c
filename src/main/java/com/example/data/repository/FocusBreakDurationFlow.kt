/*
 * Exposes the focus break duration as a Flow of Int: every collect call starts its own collection
 * of the Preferences flow, routing each snapshot through FocusBreakDurationCollector.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FocusBreakDurationFlow(
    private val flow: Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(FocusBreakDurationCollector(collector, repository))
    }
}
