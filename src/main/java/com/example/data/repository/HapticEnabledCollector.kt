/*
 * Maps each Preferences snapshot to the haptic setting and forwards one Boolean downstream per
 * snapshot.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class HapticEnabledCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: UserPreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // When the key is absent the setting reads as enabled (true).
        collector.emit(value[repository.HAPTIC_ENABLED] ?: true)
    }
}
