/*
 * Shows every app preference as a control bound to a SettingsViewModel flow and writes each change
 * back through its setter as it happens. Only the reminder phrase waits in a local draft until it
 * is saved. Turning the daily reminder on goes through onRemindersChange, which on newer Android
 * first requests the notification permission and then schedules through NotificationHelper. Stored
 * times are "HH:mm" strings, parsed for both the label and the time picker. A shared snackbar host
 * reports reminder changes and restored habits.
 */
package com.example.ui.main

import android.Manifest
import android.app.TimePickerDialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.util.NotificationHelper
import kotlinx.coroutines.launch

/**
 * Index plus one gives Sun = 1 through Sat = 7, the same numbering as Calendar.DAY_OF_WEEK; the
 * quiet-day chips store these numbers.
 */
private val weekdays = listOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")

/** Schedules the daily reminder at [time], stored as "HH:mm". */
private fun scheduleReminder(context: Context, time: String) {
    // The string must split on the colon into integers: "07:30" gives hour 7 and minute 30. A
    // non-numeric part makes toInt throw NumberFormatException, and a string without a colon fails
    // the destructuring.
    val (hour, minute) = time.split(":").map { it.toInt() }
    NotificationHelper.scheduleDailyReminder(context, hour, minute)
}

/**
 * Full-screen settings. Every control writes its preference at once through [settingsViewModel];
 * the reminder phrase is written by its Save button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    settingsViewModel: SettingsViewModel,
    onBack: () -> Unit,
    isWide: Boolean,
    onOpenSettings: () -> Unit,
    onSettingsAction: () -> Unit,
    uid: String
) {
    val notificationEnabled by settingsViewModel.notificationEnabled.collectAsStateWithLifecycle()
    val notificationTime by settingsViewModel.notificationTime.collectAsStateWithLifecycle()
    val is24HourFormat by settingsViewModel.is24HourFormat.collectAsStateWithLifecycle()
    val hapticEnabled by settingsViewModel.hapticEnabled.collectAsStateWithLifecycle()
    val focusWork by settingsViewModel.focusWorkDuration.collectAsStateWithLifecycle()
    val focusBreak by settingsViewModel.focusBreakDuration.collectAsStateWithLifecycle()
    val groupingStyle by settingsViewModel.habitGroupingStyle.collectAsStateWithLifecycle()
    val sortOrder by settingsViewModel.friendSortOrder.collectAsStateWithLifecycle()
    val reminderPhrase by settingsViewModel.reminderPhrase.collectAsStateWithLifecycle()
    val quietDays by settingsViewModel.quietDays.collectAsStateWithLifecycle()
    // Draft of the phrase. It is replaced whenever the stored phrase changes, and edits reach the
    // view model only through Save phrase.
    var phrase by remember(reminderPhrase) { mutableStateOf(reminderPhrase) }

    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }

    // Runs when the system permission dialog closes. On grant it does the same as the direct
    // enable path below; on denial the preference stays unchanged and only a snackbar is shown.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            settingsViewModel.setNotificationEnabled(true)
            scheduleReminder(context, notificationTime)
            // Each snackbar helper is invoked inside scope.launch, so it runs in a coroutine that
            // ends when the screen leaves composition.
            scope.launch { RemindersEnabledAfterPermissionSnackbar(snackbarHostState)() }
        } else {
            scope.launch { PermissionDeniedSnackbar(snackbarHostState)() }
        }
    }
    // Off is written at once. On Android 13 (TIRAMISU) and later, switching on without
    // POST_NOTIFICATIONS granted only launches the request and leaves enabling to the callback
    // above. On older versions, or when the permission is already held, it enables and schedules
    // immediately.
    val onRemindersChange: (Boolean) -> Unit = { enabled ->
        if (!enabled) {
            settingsViewModel.setNotificationEnabled(false)
            scope.launch { RemindersDisabledSnackbar(snackbarHostState)() }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            settingsViewModel.setNotificationEnabled(true)
            scheduleReminder(context, notificationTime)
            scope.launch { RemindersEnabledSnackbar(snackbarHostState)() }
        }
    }

    // Parses the stored time for the label and for the picker's starting value. In 12-hour form,
    // hour 0 becomes (0+11)%12+1 = 12 AM, 12 becomes 12 PM and 13 becomes 1 PM, so "13:05" shows
    // as "1:05 PM". In 24-hour mode the stored string is shown unchanged.
    val (hour, minute) = notificationTime.split(":").map { it.toInt() }
    val timeLabel = if (is24HourFormat) notificationTime
    else "%d:%02d %s".format((hour + 11) % 12 + 1, minute, if (hour < 12) "AM" else "PM")

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Settings") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { pad ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = if (isWide) 96.dp else 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            SettingSwitch("Daily reminder", notificationEnabled, onRemindersChange)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Reminder time: $timeLabel", Modifier.weight(1f))
                // Opens at the stored hour and minute, in 24-hour mode when that preference is on;
                // choosing 7:05 stores "07:05".
                TextButton(onClick = {
                    TimePickerDialog(context, { _, h, m ->
                        val time = "%02d:%02d".format(h, m)
                        settingsViewModel.setNotificationTime(time)
                        // Reschedules only when reminders are on, using the value read in the
                        // composition that opened the dialog; otherwise the new time is only
                        // stored.
                        if (notificationEnabled) scheduleReminder(context, time)
                    }, hour, minute, is24HourFormat).show()
                }) { Text("Change time") }
            }
            SettingSwitch("24-hour format", is24HourFormat, settingsViewModel::setIs24HourFormat)
            SettingSwitch("Haptics", hapticEnabled, settingsViewModel::setHapticEnabled)

            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Focus minutes: $focusWork", Modifier.weight(1f))
                // Steps down by 5 with a floor of 1, so 25 becomes 20 and 4 becomes 1. After
                // hitting the floor, + gives 6, so the value need not stay a multiple of 5.
                IconButton(onClick = { settingsViewModel.setFocusWorkDuration((focusWork - 5).coerceAtLeast(1)) }) {
                    Icon(Icons.Filled.Remove, "Less focus time")
                }
                IconButton(onClick = { settingsViewModel.setFocusWorkDuration(focusWork + 5) }) {
                    Icon(Icons.Filled.Add, "More focus time")
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Break minutes: $focusBreak", Modifier.weight(1f))
                // Same floor of 1, in steps of one minute.
                IconButton(onClick = { settingsViewModel.setFocusBreakDuration((focusBreak - 1).coerceAtLeast(1)) }) {
                    Icon(Icons.Filled.Remove, "Less break time")
                }
                IconButton(onClick = { settingsViewModel.setFocusBreakDuration(focusBreak + 1) }) {
                    Icon(Icons.Filled.Add, "More break time")
                }
            }

            Text("Ritual grouping", style = MaterialTheme.typography.titleSmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Selection compares the stored value, not the label, so a stored style matching
                // neither value leaves both chips unselected.
                listOf("sections" to "Sections", "list" to "Plain list").forEach { (value, label) ->
                    FilterChip(groupingStyle == value, { settingsViewModel.setHabitGroupingStyle(value) }, { Text(label) })
                }
            }
            Text("Sort friends by", style = MaterialTheme.typography.titleSmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf("name" to "Name", "streak" to "Streak", "completion" to "Completion").forEach { (value, label) ->
                    FilterChip(sortOrder == value, { settingsViewModel.setFriendSortOrder(value) }, { Text(label) })
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(phrase, { phrase = it }, Modifier.weight(1f), label = { Text("Reminder phrase") }, singleLine = true)
                // Writes the draft exactly as typed.
                TextButton(onClick = { settingsViewModel.setReminderPhrase(phrase) }) { Text("Save phrase") }
            }
            Text("Quiet days (no reminders)", style = MaterialTheme.typography.titleSmall)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // A chip is selected when its day number is in quietDays; tapping toggles only
                // that number, for example Mon toggles 2.
                weekdays.forEachIndexed { index, label ->
                    FilterChip(index + 1 in quietDays, { settingsViewModel.toggleQuietDay(index + 1) }, { Text(label) })
                }
            }

            Button(
                onClick = {
                    settingsViewModel.restoreDefaultHabits(uid) {
                        scope.launch { RestoredDefaultsSnackbar(snackbarHostState)() }
                    }
                },
                modifier = Modifier.fillMaxWidth()
            ) { Text("Restore default habits") }
            // Only calls onSettingsAction; the error content colour sets it apart from the other
            // buttons.
            OutlinedButton(
                onClick = onSettingsAction,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error)
            ) { Text("Delete account") }
        }
    }
}

/** A labelled switch; the whole row toggles it. */
@Composable
private fun SettingSwitch(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // toggleable on the whole row lets a tap anywhere flip the value, passing !checked to
    // onCheckedChange, and gives the row switch semantics for accessibility.
    Row(
        Modifier
            .fillMaxWidth()
            .toggleable(checked, role = Role.Switch, onValueChange = onCheckedChange),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, Modifier.weight(1f))
        // A null callback makes the Switch display-only, so each tap is handled once, by the row.
        Switch(checked, onCheckedChange = null)
    }
}
