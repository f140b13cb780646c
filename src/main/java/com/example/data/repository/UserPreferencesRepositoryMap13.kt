package com.example.data.repository

import androidx.datastore.preferences.core.Preferences

/**
 * 将 Preferences 流交给对应的收集器映射后再转发给下游。
 */
class UserPreferencesRepositoryMap13(
    private val source: kotlinx.coroutines.flow.Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : kotlinx.coroutines.flow.Flow<Boolean> {
    /**
     * Each call to collect starts a fresh collection of the source, wrapping this collector for
     * that run.
     */
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Boolean>) {
        source.collect(UserPreferencesRepositoryMap13Collector(collector, repository))
    }
}
