package com.example.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesFlow7<T>(
    private val flow: Flow<T>,
    private val repository: UserPreferencesRepository
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // A fresh UserPreferencesFlow7Collector wraps the downstream for every upstream value, so
        // no state carries between values.
        flow.collect {
            UserPreferencesFlow7Collector(collector, repository).emit(it)
        }
    }
}
