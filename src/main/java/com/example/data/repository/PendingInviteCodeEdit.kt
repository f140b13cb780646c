/*
 * Edit step on MutablePreferences that sets or clears the pending invite code.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal class PendingInviteCodeEdit(
    private val code: String?,
    private val repository: UserPreferencesRepository,
) {
    suspend operator fun invoke(p: MutablePreferences) {
        // Null removes the key; a non-null code overwrites any earlier one.
        if (code == null) p.remove(repository.PENDING_INVITE_CODE) else p[repository.PENDING_INVITE_CODE] = code
    }
}
