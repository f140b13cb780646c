package com.example.data.repository

import androidx.datastore.preferences.core.Preferences

/**
 * 将 Preferences 流映射为通知时间字符串流。
 */
class UserPreferencesRepositoryMap18(
    private val source: kotlinx.coroutines.flow.Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : kotlinx.coroutines.flow.Flow<String> {
    /**
     * Each collect re-subscribes to the source, and every Preferences snapshot yields one time.
     */
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String>) {
        source.collect(UserPreferencesRepositoryMap18Collector(collector, repository))
    }
}
