/*
 * Builds the invite code flow on top of a preferences flow, leaving key lookup and the
 * empty-string default to InviteCodeCollector.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences

/**
 * Maps the Preferences flow to a flow of invite code strings.
 */
class InviteCodeFlow(
    private val source: kotlinx.coroutines.flow.Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : kotlinx.coroutines.flow.Flow<String> {
    /**
     * Each collect re-subscribes to the source, and every Preferences snapshot yields one invite
     * code.
     */
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String>) {
        // The collector's T is inferred as Preferences from source, so the cast inside it holds
        // for every value source emits.
        source.collect(InviteCodeCollector(collector, repository))
    }
}
