package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 프로필 사진 URL. 빈 문자열이면 미보유. */
class ProfileImageUrlFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository,
) : Flow<String> {
    /**
     * Re-emits for every upstream snapshot, even if only other keys changed, since nothing filters
     * duplicates.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(ProfileImageUrlCollector(collector, repository))
    }
}
