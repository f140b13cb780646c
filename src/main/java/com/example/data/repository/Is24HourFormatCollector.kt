/*
 * Maps each Preferences snapshot to the 24-hour clock setting and forwards one Boolean downstream
 * per snapshot.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class Is24HourFormatCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: UserPreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // When the key is absent the setting reads as off (false).
        collector.emit(value[repository.IS_24_HOUR_FORMAT] ?: false)
    }
}
