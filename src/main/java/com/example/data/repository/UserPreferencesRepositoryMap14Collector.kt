package com.example.data.repository

import androidx.datastore.preferences.core.Preferences

/**
 * 从 Preferences 中读取用户名并发送给下游，未设置时发送空字符串。
 */
class UserPreferencesRepositoryMap14Collector<T>(
    private val collector: kotlinx.coroutines.flow.FlowCollector<String>,
    private val repository: UserPreferencesRepository
) : kotlinx.coroutines.flow.FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast throws ClassCastException if the source emits anything other than Preferences.
        val it = value as Preferences
        val s =
            (it[repository.USERNAME] as String?)
        // A missing username becomes an empty string, so downstream never sees null.
        val s1 = s ?: ""
        collector.emit(s1)
    }
}
