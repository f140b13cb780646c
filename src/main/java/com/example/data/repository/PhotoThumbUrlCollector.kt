/*
 * Maps each Preferences snapshot to its photo thumbnail URL and passes it downstream, one string
 * per snapshot.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PhotoThumbUrlCollector(
    private val collector: FlowCollector<String>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset URL is sent as an empty string.
        collector.emit(value[repository.PHOTO_THUMB_URL] ?: "")
    }
}
