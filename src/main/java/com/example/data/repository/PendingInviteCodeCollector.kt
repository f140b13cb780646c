/*
 * Used by PendingInviteCodeFlow to pass on the nullable pending invite code from each preferences
 * snapshot.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.Preferences

/**
 * Reads the pending invite code from Preferences and emits it as stored, or null when unset.
 */
class PendingInviteCodeCollector<T>(
    private val collector: kotlinx.coroutines.flow.FlowCollector<String?>,
    private val repository: UserPreferencesRepository
) : kotlinx.coroutines.flow.FlowCollector<T> {
    /**
     * Unlike InviteCodeCollector, there is no default here, so an absent code stays
     * distinguishable from a stored empty one.
     */
    override suspend fun emit(value: T) {
        val prefs = value as Preferences
        // The raw value passes through unchanged, so downstream receives null whenever this key is
        // absent.
        collector.emit(prefs[repository.PENDING_INVITE_CODE])
    }
}
