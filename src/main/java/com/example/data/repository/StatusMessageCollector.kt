/*
 * Maps each Preferences snapshot to the stored status message and forwards one String downstream
 * per snapshot.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class StatusMessageCollector(
    private val collector: FlowCollector<String>,
    private val repository: UserPreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key becomes an empty string, never null.
        collector.emit(value[repository.STATUS_MESSAGE] ?: "")
    }
}
