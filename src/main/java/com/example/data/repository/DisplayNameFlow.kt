/*
 * Collecting this flow collects upstream through a DisplayNameCollector, so each Preferences
 * snapshot yields one display name string, empty when unset.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DisplayNameFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // A new adapter is built on every collect call.
        upstream.collect(DisplayNameCollector(collector = collector, repository = repository))
    }
}
