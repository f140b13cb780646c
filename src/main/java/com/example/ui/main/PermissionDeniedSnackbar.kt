/*
 * Invoking this object shows a fixed permission-denial snackbar through the supplied host state.
 */
package com.example.ui.main

import androidx.compose.material3.SnackbarHostState

/**
 * Communicates permission denial.
 */
internal class PermissionDeniedSnackbar(private val snackbarHostState: SnackbarHostState) {
    suspend operator fun invoke() {
        // Suspends until the snackbar is dismissed, and the returned result is ignored.
        snackbarHostState.showSnackbar("Permission denied. Cannot enable reminders.")
    }
}
