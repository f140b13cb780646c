/*
 * Turns each Preferences snapshot into an avatar colour string and passes it to the wrapped
 * downstream collector.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AvatarColorCollector(
    private val collector: FlowCollector<String>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // When the key is unset this sends "moss", so downstream never gets null.
        collector.emit(value[repository.AVATAR_COLOR] ?: "moss")
    }
}
