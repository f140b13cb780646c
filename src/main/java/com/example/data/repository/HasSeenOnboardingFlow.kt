/*
 * Wraps any flow into a Boolean onboarding-flag flow by handing every value to a
 * HasSeenOnboardingCollector.
 */
package com.example.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HasSeenOnboardingFlow<T>(
    private val flow: Flow<T>,
    private val repository: UserPreferencesRepository
) : Flow<Boolean> {
    /**
     * T is not checked here; a value that is not Preferences only fails inside the collector.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect {
            // Each upstream value gets its own collector, which emits exactly one Boolean per
            // value.
            HasSeenOnboardingCollector<T>(
                collector,
                repository
            ).emit(it)
        }
    }
}
