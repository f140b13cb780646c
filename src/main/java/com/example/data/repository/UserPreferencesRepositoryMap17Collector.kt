package com.example.data.repository

import androidx.datastore.preferences.core.Preferences

/**
 * 从 Preferences 中读取通知开关并发送给下游，未设置时为 false。
 */
class UserPreferencesRepositoryMap17Collector<T>(
    private val collector: kotlinx.coroutines.flow.FlowCollector<Boolean>,
    private val repository: UserPreferencesRepository
) : kotlinx.coroutines.flow.FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast throws ClassCastException if the source emits anything other than Preferences.
        val it = value as Preferences
        val b =
            (it[repository.NOTIFICATION_ENABLED] as Boolean?)
        // An unset flag reads as false, so notifications stay off until explicitly stored.
        val b1 = b ?: false
        collector.emit(b1)
    }
}
