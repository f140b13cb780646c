/*
 * Maps each preferences snapshot to the habit grouping style string for a downstream collector,
 * with one emission per snapshot.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
class HabitGroupingStyleCollector<T>(
    private val collector: FlowCollector<String>,
    private val repository: UserPreferencesRepository
) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        // A null or non-Preferences value fails this cast and throws before anything is emitted.
        val prefs = value as Preferences
        // An unset key falls back to "sections", so downstream always receives a non-null grouping
        // style.
        val groupingStyle = prefs[repository.HABIT_GROUPING_STYLE] ?: "sections"
        collector.emit(groupingStyle)
    }
}
