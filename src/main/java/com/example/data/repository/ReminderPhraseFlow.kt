/*
 * A cold flow of reminder phrases built on a preferences flow. Collecting it pairs the downstream
 * collector with a fresh ReminderPhraseCollector, which reads the repository's phrase key from
 * each snapshot.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
class ReminderPhraseFlow(
    private val upstream: Flow<Preferences?>,
    private val repository: UserPreferencesRepository
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call subscribes upstream anew and emits one reminder phrase per preferences
        // snapshot.
        upstream.collect(ReminderPhraseCollector<Preferences>(collector, repository))
    }
}
