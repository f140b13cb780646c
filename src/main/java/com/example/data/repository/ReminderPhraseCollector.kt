/*
 * Turns each preferences snapshot into the stored reminder phrase and passes it straight on to the
 * wrapped collector. ReminderPhraseFlow creates a new collector for each collection, so nothing is
 * kept between emissions.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
class ReminderPhraseCollector<T>(
    private val collector: FlowCollector<String>,
    private val repository: UserPreferencesRepository
) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        // Snapshots must be non-null Preferences, because any other value fails this cast before
        // the key is read.
        val prefs = value as Preferences
        // An unset key yields "Time to check in"; any stored value, even a blank one, passes
        // through unchanged.
        val reminderPhrase = prefs[repository.REMINDER_PHRASE] ?: "Time to check in"
        collector.emit(reminderPhrase)
    }
}
