package com.example.data.repository

import androidx.datastore.preferences.core.Preferences

/**
 * 将 Preferences 流映射为通知开关流。
 */
class UserPreferencesRepositoryMap17(
    private val source: kotlinx.coroutines.flow.Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : kotlinx.coroutines.flow.Flow<Boolean> {
    /**
     * Each collect re-subscribes to the source, and every Preferences snapshot yields one flag.
     */
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Boolean>) {
        source.collect(UserPreferencesRepositoryMap17Collector(collector, repository))
    }
}
