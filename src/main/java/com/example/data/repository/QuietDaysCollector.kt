/*
 * Parses the stored quiet days string from each preferences snapshot into a set of day numbers and
 * emits it; the range of the numbers is not checked here.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
class QuietDaysCollector<T>(
    private val collector: FlowCollector<Set<Int>>,
    private val repository: UserPreferencesRepository
) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        val prefs = value as Preferences
        // This is null when the key was never written, and the safe-call chain then falls through
        // to emptySet. toSet also removes duplicates.
        val quietDaysRaw = prefs[repository.QUIET_DAYS]
        // Comma-separated day numbers; blank or non-numeric entries are skipped
        val quietDays = quietDaysRaw?.split(",")
            ?.filter { part -> part.isNotBlank() }
            ?.mapNotNull { part -> part.toIntOrNull() }
            ?.toSet()
            ?: emptySet()
        // Example: "1,,x,2,1" emits {1, 2}, and " 3" is dropped because toIntOrNull rejects
        // spaces. An unset key emits an empty set.
        collector.emit(quietDays)
    }
}
