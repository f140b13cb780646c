package com.example.ui.main

import androidx.compose.material3.SnackbarHostState

/**
 * Communicates reminders enabled from the permission launcher result.
 */
internal class RemindersEnabledAfterPermissionSnackbar(private val snackbarHostState: SnackbarHostState) {
    suspend operator fun invoke() {
        // Same text as RemindersEnabledSnackbar, so users see no difference after granting
        // permission.
        snackbarHostState.showSnackbar("Reminders enabled")
    }
}
