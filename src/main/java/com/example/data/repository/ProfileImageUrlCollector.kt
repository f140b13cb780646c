/*
 * Maps each Preferences snapshot to the profile image URL for the collector that
 * ProfileImageUrlFlow wraps.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ProfileImageUrlCollector(
    private val collector: FlowCollector<String>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key yields an empty string, never null.
        collector.emit(value[repository.PROFILE_IMAGE_URL] ?: "")
    }
}
