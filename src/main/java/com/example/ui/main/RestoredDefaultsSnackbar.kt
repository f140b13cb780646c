/*
 * Invoking this object shows a fixed defaults-restored snackbar through the supplied host state.
 */
package com.example.ui.main

import androidx.compose.material3.SnackbarHostState

/**
 * Communicates habit default restoration.
 */
internal class RestoredDefaultsSnackbar(private val snackbarHostState: SnackbarHostState) {
    suspend operator fun invoke() {
        // Suspends until dismissal, and no action label or result is used.
        snackbarHostState.showSnackbar("Default core habits restored!")
    }
}
