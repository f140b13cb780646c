/*
 * Adapts a stream of preferences snapshots into a stream of quiet-day sets without flow operators.
 * Collecting it subscribes to the upstream and forwards every snapshot to a new
 * QuietDaysCollector, which is given the downstream collector and the repository.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
class QuietDaysFlow(
    private val upstream: Flow<Preferences?>,
    private val repository: UserPreferencesRepository
) : Flow<Set<Int>> {
    override suspend fun collect(collector: FlowCollector<Set<Int>>) {
        // Each upstream preferences snapshot becomes one set of quiet days, parsed again on every
        // emission.
        upstream.collect(QuietDaysCollector<Preferences>(collector, repository))
    }
}
