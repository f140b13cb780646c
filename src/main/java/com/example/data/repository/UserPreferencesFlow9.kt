package com.example.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesFlow9<T>(
    private val flow: Flow<T>,
    private val repository: UserPreferencesRepository
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Emits one Boolean per upstream value through a new collector each time.
        flow.collect { UserPreferencesFlow9Collector<T>(collector, repository).emit(it) }
    }
}
