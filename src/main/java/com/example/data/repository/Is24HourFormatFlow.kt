/*
 * Exposes the 24-hour clock setting as a Flow of Boolean: every collect call starts its own
 * collection of the Preferences flow, routing each snapshot through Is24HourFormatCollector.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class Is24HourFormatFlow(
    private val flow: Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(Is24HourFormatCollector(collector, repository))
    }
}
