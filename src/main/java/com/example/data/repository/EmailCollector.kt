/*
 * Maps each Preferences snapshot to its stored email and passes it downstream, one string per
 * snapshot.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class EmailCollector(
    private val collector: FlowCollector<String>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset email is sent as an empty string.
        collector.emit(value[repository.EMAIL] ?: "")
    }
}
