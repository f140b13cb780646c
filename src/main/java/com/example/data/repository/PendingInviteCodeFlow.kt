/*
 * Exposes the pending invite code as a String? flow, one value per preferences snapshot from
 * source, through PendingInviteCodeCollector.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences

/**
 * Maps the Preferences flow to a flow of the pending invite code.
 */
class PendingInviteCodeFlow(
    private val source: kotlinx.coroutines.flow.Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : kotlinx.coroutines.flow.Flow<String?> {
    /**
     * Each collect re-subscribes to the source, and downstream must handle null pending codes.
     */
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String?>) {
        // Nothing is filtered, so every snapshot emits, including repeated nulls while no code is
        // stored.
        source.collect(PendingInviteCodeCollector(collector, repository))
    }
}
