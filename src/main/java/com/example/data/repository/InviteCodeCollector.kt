/*
 * Used by InviteCodeFlow to turn each preferences snapshot into one invite code string.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences

/**
 * Reads the invite code from Preferences and emits it, or an empty string when unset.
 */
class InviteCodeCollector<T>(
    private val collector: kotlinx.coroutines.flow.FlowCollector<String>,
    private val repository: UserPreferencesRepository
) : kotlinx.coroutines.flow.FlowCollector<T> {
    /**
     * Because an unset code becomes an empty string, downstream cannot tell an absent code from a
     * stored empty one.
     */
    override suspend fun emit(value: T) {
        // The cast fails with ClassCastException if the source emits anything other than
        // Preferences.
        val prefs = value as Preferences
        // An unset invite code is emitted as an empty string rather than null.
        collector.emit(prefs[repository.INVITE_CODE] ?: "")
    }
}
