package com.example.data.repository

import androidx.datastore.preferences.core.Preferences

/**
 * 从 Preferences 中读取通知时间并发送给下游，未设置时为 "20:00"。
 */
class UserPreferencesRepositoryMap18Collector<T>(
    private val collector: kotlinx.coroutines.flow.FlowCollector<String>,
    private val repository: UserPreferencesRepository
) : kotlinx.coroutines.flow.FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast throws ClassCastException if the source emits anything other than Preferences.
        val it = value as Preferences
        val s =
            (it[repository.NOTIFICATION_TIME] as String?)
        // Without a stored time, "20:00" is emitted, so downstream always receives a time string.
        val s1 = s ?: "20:00"
        collector.emit(s1)
    }
}
