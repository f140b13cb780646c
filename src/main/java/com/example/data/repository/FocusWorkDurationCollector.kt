/*
 * Maps each Preferences snapshot to the focus work duration and forwards exactly one Int
 * downstream per snapshot it receives.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FocusWorkDurationCollector(
    private val collector: FlowCollector<Int>,
    private val repository: UserPreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key yields 25, so subscribers always get a number.
        collector.emit(value[repository.FOCUS_WORK_DURATION] ?: 25)
    }
}
