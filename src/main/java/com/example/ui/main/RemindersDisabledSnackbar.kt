/*
 * Invoking this object shows a fixed reminders-disabled snackbar through the supplied host state.
 */
package com.example.ui.main

import androidx.compose.material3.SnackbarHostState

/**
 * Communicates reminders disabled state.
 */
internal class RemindersDisabledSnackbar(private val snackbarHostState: SnackbarHostState) {
    suspend operator fun invoke() {
        // The calling coroutine waits here until the snackbar leaves the screen.
        snackbarHostState.showSnackbar("Reminders disabled")
    }
}
