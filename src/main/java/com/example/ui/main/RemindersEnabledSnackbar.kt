/*
 * Invoking this object shows a fixed reminders-enabled snackbar through the supplied host state.
 */
package com.example.ui.main

import androidx.compose.material3.SnackbarHostState

/**
 * Communicates reminders enabled state.
 */
internal class RemindersEnabledSnackbar(private val snackbarHostState: SnackbarHostState) {
    suspend operator fun invoke() {
        // Same text as RemindersEnabledAfterPermissionSnackbar, so users see no difference.
        snackbarHostState.showSnackbar("Reminders enabled")
    }
}
