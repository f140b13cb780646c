/*
 * Exposes the stored habit grouping style as a Flow<String> over a preferences flow; the default
 * is applied in HabitGroupingStyleCollector.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of the habit grouping style; each upstream preferences snapshot yields one string, in
 * upstream order.
 */
@Suppress("UNCHECKED_CAST")
class HabitGroupingStyleFlow(
    private val upstream: Flow<Preferences?>,
    private val repository: UserPreferencesRepository
) : Flow<String> {
    /**
     * A fresh collector wraps the downstream on each collect call.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(HabitGroupingStyleCollector<Preferences>(collector, repository))
    }
}
