package com.example.data.repository

import androidx.datastore.preferences.core.Preferences

/**
 * 将 Preferences 流映射为待处理邀请码流。
 */
class UserPreferencesRepositoryMap16(
    private val source: kotlinx.coroutines.flow.Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : kotlinx.coroutines.flow.Flow<String?> {
    /**
     * Each collect re-subscribes to the source, and downstream must handle null pending codes.
     */
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String?>) {
        source.collect(UserPreferencesRepositoryMap16Collector(collector, repository))
    }
}
