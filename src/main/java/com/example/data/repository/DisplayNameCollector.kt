/*
 * Maps each Preferences snapshot to its display name and passes it downstream, one emission per
 * snapshot.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DisplayNameCollector(
    private val collector: FlowCollector<String>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset name becomes an empty string, not null.
        collector.emit(value[repository.DISPLAY_NAME] ?: "")
    }
}
