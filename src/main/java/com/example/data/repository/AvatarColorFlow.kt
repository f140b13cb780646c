/*
 * Gives a Flow of avatar colours by collecting the upstream Preferences flow through an
 * AvatarColorCollector, so each upstream emission yields one string.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** The avatar colour key; "moss" when unset. */
class AvatarColorFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call builds its own adapter, so separate collectors share no state.
        upstream.collect(AvatarColorCollector(collector, repository))
    }
}
