package com.example.data.repository

import androidx.datastore.preferences.core.Preferences

/**
 * 从 Preferences 中读取邀请码并发送给下游，未设置时发送空字符串。
 */
class UserPreferencesRepositoryMap15Collector<T>(
    private val collector: kotlinx.coroutines.flow.FlowCollector<String>,
    private val repository: UserPreferencesRepository
) : kotlinx.coroutines.flow.FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast fails with ClassCastException if the source emits anything other than
        // Preferences.
        val it = value as Preferences
        val s =
            (it[repository.INVITE_CODE] as String?)
        // An unset invite code is emitted as an empty string rather than null.
        val s1 = s ?: ""
        collector.emit(s1)
    }
}
