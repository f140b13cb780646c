package com.example.data.repository

import androidx.datastore.preferences.core.Preferences

/**
 * 将 Preferences 流映射为邀请码字符串流。
 */
class UserPreferencesRepositoryMap15(
    private val source: kotlinx.coroutines.flow.Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : kotlinx.coroutines.flow.Flow<String> {
    /**
     * Each collect re-subscribes to the source, and every Preferences snapshot yields one invite
     * code.
     */
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String>) {
        source.collect(UserPreferencesRepositoryMap15Collector(collector, repository))
    }
}
