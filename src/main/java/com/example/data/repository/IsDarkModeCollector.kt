/*
 * Turns one preferences snapshot into the dark-mode flag for the wrapped collector.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class IsDarkModeCollector<T>(
    private val collector: FlowCollector<Boolean>,
    private val repository: UserPreferencesRepository
) : FlowCollector<T> {
    /**
     * Exactly one emission per call, true only when the key holds true.
     */
    override suspend fun emit(value: T) {
        // Throws ClassCastException unless the upstream value is Preferences.
        value as Preferences
        // Dark mode reads as false while the key was never written.
        collector.emit(
            value[repository.IS_DARK_MODE] ?: false
        )
    }
}
