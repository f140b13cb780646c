package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 아바타 색상 키. 값이 없으면 "moss". */
class AvatarColorFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository,
) : Flow<String> {
    /**
     * A fresh collector wraps each collect call, so nothing carries over between collections.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(AvatarColorCollector(collector, repository))
    }
}
