package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** The profile photo URL; an empty string means there is no photo. */
class ProfileImageUrlFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository,
) : Flow<String> {
    /**
     * Re-emits for every upstream snapshot, even if only other keys changed, since nothing filters
     * duplicates.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(ProfileImageUrlCollector(collector, repository))
    }
}
