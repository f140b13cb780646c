/*
 * Reads the last notified request count from each preferences snapshot and forwards it as an Int.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
class LastNotifiedRequestCountCollector<T>(
    private val collector: FlowCollector<Int>,
    private val repository: UserPreferencesRepository
) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        // A null value fails this cast and throws.
        val prefs = value as Preferences
        // An unset count is emitted as 0.
        val requestCount = prefs[repository.LAST_NOTIFIED_REQUEST_COUNT] ?: 0
        collector.emit(requestCount)
    }
}
