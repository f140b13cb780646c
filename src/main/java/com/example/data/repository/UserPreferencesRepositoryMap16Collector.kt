package com.example.data.repository

import androidx.datastore.preferences.core.Preferences

/**
 * 从 Preferences 中读取待处理的邀请码并原样发送给下游，未设置时为 null。
 */
class UserPreferencesRepositoryMap16Collector<T>(
    private val collector: kotlinx.coroutines.flow.FlowCollector<String?>,
    private val repository: UserPreferencesRepository
) : kotlinx.coroutines.flow.FlowCollector<T> {
    override suspend fun emit(value: T) {
        val it = value as Preferences
        // The raw value passes through unchanged, so downstream receives null whenever this key is
        // absent.
        collector.emit(it[repository.PENDING_INVITE_CODE])
    }
}
