/*
 * Maps any upstream flow to a Boolean dark-mode flow, relying on IsDarkModeCollector to cast each
 * value to Preferences and apply the false default.
 */
package com.example.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IsDarkModeFlow<T>(
    private val flow: Flow<T>,
    private val repository: UserPreferencesRepository
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Emits one Boolean per upstream value through a new collector each time.
        flow.collect { IsDarkModeCollector<T>(collector, repository).emit(it) }
    }
}
