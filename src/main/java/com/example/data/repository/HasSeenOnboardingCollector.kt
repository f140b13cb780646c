/*
 * Converts one preferences snapshot into the onboarding flag and emits it to the wrapped
 * collector.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class HasSeenOnboardingCollector<T>(
    private val collector: FlowCollector<Boolean>,
    private val repository: UserPreferencesRepository
) : FlowCollector<T> {
    /**
     * Each call emits exactly once, true only when the key is stored as true.
     */
    override suspend fun emit(value: T) {
        // The upstream must emit Preferences; any other type throws ClassCastException here.
        value as Preferences
        // A missing onboarding key reads as false.
        collector.emit(
            value[repository.HAS_SEEN_ONBOARDING] ?: false
        )
    }
}
