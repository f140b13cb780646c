/*
 * Adapts a flow of preferences snapshots into a flow of friend sort order strings, with the "name"
 * default supplied by FriendSortOrderCollector.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
class FriendSortOrderFlow(
    private val upstream: Flow<Preferences?>,
    private val repository: UserPreferencesRepository
) : Flow<String> {
    /**
     * No buffering is added: each upstream emit waits until downstream has handled the mapped
     * value.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call subscribes upstream anew, mapping every preferences snapshot to the
        // friend sort order.
        upstream.collect(FriendSortOrderCollector<Preferences>(collector, repository))
    }
}
