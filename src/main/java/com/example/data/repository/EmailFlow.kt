/*
 * Collecting this flow collects upstream through an EmailCollector, so each Preferences snapshot
 * yields one email string, empty when unset.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EmailFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(EmailCollector(collector = collector, repository = repository))
    }
}
