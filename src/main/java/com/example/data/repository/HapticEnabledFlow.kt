/*
 * Exposes the haptic setting as a Flow of Boolean: every collect call starts its own collection of
 * the Preferences flow, routing each snapshot through HapticEnabledCollector.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HapticEnabledFlow(
    private val flow: Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(HapticEnabledCollector(collector, repository))
    }
}
