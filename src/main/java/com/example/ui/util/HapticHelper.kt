package com.example.ui.util

import android.content.Context
import android.view.HapticFeedbackConstants
import android.view.View

/**
 * Haptic feedback through the given view; built by rememberHapticHelper.
 */
class HapticHelper(private val context: Context, private val view: View) {
    /** A light tick, as given when a ritual is toggled. */
    fun tick() {
        view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
    }
}
