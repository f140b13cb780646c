/*
 * Displays and drives the focus timer held in FocusViewModel. Five flows are collected with the
 * lifecycle, the screen keeps no state of its own, and every control calls straight into the view
 * model. While isPlaying is true, a DisposableEffect adds the keep-screen-on window flag and
 * returns KeepScreenOnDisposable as its disposal result. A session-complete dialog appears
 * whenever sessionComplete is set, and two LengthRow controls edit the work and break minutes
 * through updateSettings.
 */
package com.example.ui.main

import android.view.WindowManager
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * Focus timer: countdown, start / pause, reset, session count and the work and break lengths.
 * The screen is kept on while the timer runs.
 */
@Composable
fun FocusScreen(focusViewModel: FocusViewModel, modifier: Modifier = Modifier) {
    val timeLeft by focusViewModel.timeLeft.collectAsStateWithLifecycle()
    val isPlaying by focusViewModel.isPlaying.collectAsStateWithLifecycle()
    val completedSessions by focusViewModel.completedSessions.collectAsStateWithLifecycle()
    val sessionComplete by focusViewModel.sessionComplete.collectAsStateWithLifecycle()
    val settings by focusViewModel.settings.collectAsStateWithLifecycle()

    // The effect sits inside this if, so it enters composition when play starts and is disposed
    // when it stops.
    if (isPlaying) {
        // LocalActivity can be null, so window is nullable and the flag calls use safe calls.
        val window = LocalActivity.current?.window
        // The effect is keyed on window: a different window disposes the old effect and runs it
        // again.
        DisposableEffect(window) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // This object's disposal runs when isPlaying turns false, when the window changes, or
            // when the screen leaves composition.
            KeepScreenOnDisposable(window)
        }
    }

    // Both dismiss paths call dismissComplete, and the dialog stays until the view model clears
    // sessionComplete. The break length in the text is read from the current settings.
    if (sessionComplete) {
        AlertDialog(
            onDismissRequest = focusViewModel::dismissComplete,
            confirmButton = { TextButton(onClick = focusViewModel::dismissComplete) { Text("OK") } },
            title = { Text("Session complete") },
            text = { Text("Time for a ${settings.breakMinutes}-minute break.") }
        )
    }

    Column(
        modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // timeLeft is treated as seconds: 125 shows as 02:05. Minutes are not capped, so 6000
        // shows as 100:00.
        Text("%02d:%02d".format(timeLeft / 60, timeLeft % 60), style = MaterialTheme.typography.displayLarge)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // A single button toggles the timer, and its label follows isPlaying.
            Button(onClick = focusViewModel::startPause) { Text(if (isPlaying) "Pause" else "Start") }
            OutlinedButton(onClick = focusViewModel::reset) { Text("Reset") }
        }
        Text("Sessions completed: $completedSessions")
        // Each row changes one length and passes the other through unchanged from the current
        // settings.
        LengthRow("Work", settings.workMinutes) { focusViewModel.updateSettings(it, settings.breakMinutes) }
        LengthRow("Break", settings.breakMinutes) { focusViewModel.updateSettings(settings.workMinutes, it) }
    }
}

/**
 * The decrement stops at 1, so from 1 minute it still calls onChange(1). The increment has no
 * upper bound here.
 */
@Composable
private fun LengthRow(label: String, minutes: Int, onChange: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label)
        IconButton(onClick = { onChange((minutes - 1).coerceAtLeast(1)) }) { Icon(Icons.Filled.Remove, "Shorter $label") }
        Text("$minutes min")
        IconButton(onClick = { onChange(minutes + 1) }) { Icon(Icons.Filled.Add, "Longer $label") }
    }
}
