/*
 * Handles reminder alarms and device boot broadcasts for habit reminders. On boot it re-queues the
 * daily reminder and each active habit's reminder. For an alarm it reads the reminder phrase and
 * quiet weekdays from the DataStore, returns early on a quiet day, and otherwise posts a per-habit
 * or a daily notification. The work runs in a coroutine on the IO dispatcher, and goAsync keeps
 * the broadcast open until finish is called in the finally block. After the daily reminder fires,
 * or is skipped on a quiet day, it schedules the next one.
 */
package com.example.receiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.example.MainActivity
import com.example.R
import com.example.RutinApplication
import com.example.data.repository.dataStore
import com.example.util.NotificationHelper
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class ReminderReceiver : BroadcastReceiver() {

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onReceive(context: Context, intent: Intent) {
        // goAsync lets the broadcast outlive onReceive's return while the coroutine works, and the
        // finally block makes sure finish is called on every path.
        val pendingResult = goAsync()
        scope.launch {
            try {
                if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
                    rescheduleAllAlarms(context)
                    return@launch
                }

                // A missing habitTitle extra marks the overall daily reminder rather than a single
                // habit's alarm.
                val habitTitle = intent.getStringExtra("habitTitle")
                val habitId = intent.getStringExtra("habitId")
                
                val prefs = context.dataStore.data.first()
                val reminderPhrase = prefs[stringPreferencesKey("reminder_phrase")] ?: "Time to check in"
                val quietDaysStr = prefs[stringPreferencesKey("quiet_days")] ?: ""
                // A stored value of "1,7" gives {1, 7}, which is Calendar.SUNDAY and SATURDAY.
                // Entries that are not numbers are dropped, and an empty value gives an empty set.
                val quietDays = quietDaysStr.split(",")
                    .mapNotNull { it.toIntOrNull() }
                    .toSet()
                
                val calendar = Calendar.getInstance()
                if (quietDays.contains(calendar.get(Calendar.DAY_OF_WEEK))) {
                    // Only the daily reminder is re-queued when skipped, and per-habit alarms are
                    // not rescheduled on this path.
                    if (habitTitle == null) {
                        rescheduleAlarm(context) // For overall reminder if skipped
                    }
                    return@launch
                }
                
                if (habitTitle != null) {
                    // Each habit hashes to its own notification id, so a later reminder for the
                    // same habit replaces the earlier one. A null habitId hashes to 0.
                    showNotification(context, habitTitle, "$reminderPhrase: $habitTitle", habitId.hashCode())
                } else {
                    // The fixed id 1 makes each daily reminder replace the previous one.
                    showNotification(context, "Daily Habits Reminder", reminderPhrase, 1)
                    rescheduleAlarm(context)
                }
            } finally {
                pendingResult.finish()
            }
        }
    }
    
    /**
     * Habits without a suggestedTime are skipped by continue. A failure in the database or
     * scheduling stops the loop, but the daily reminder queued before the try is not affected.
     */
    suspend fun rescheduleAllAlarms(context: Context) {
        // Re-queue overall daily reminder
        rescheduleAlarm(context)

        try {
            val database = (context.applicationContext as RutinApplication).container.database
            val remindingHabits = database.habitDao().getActiveHabitsWithReminders()
            
            for (habit in remindingHabits) {
                NotificationHelper.scheduleHabitReminder(context, habit.id, habit.title, habit.suggestedTime ?: continue)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    suspend fun rescheduleAlarm(context: Context) {
        val prefs = context.dataStore.data.first()
        // Reminders are off by default, so nothing is scheduled until the preference is set.
        val enabled = prefs[booleanPreferencesKey("notification_enabled")] ?: false
        if (enabled) {
            val timeStr = prefs[stringPreferencesKey("notification_time")] ?: "20:00"
            val timeParts = timeStr.split(":")
            // A value with no colon, such as "8", schedules nothing. An unparsable part falls
            // back, so "ab:30" becomes 20:30.
            if (timeParts.size == 2) {
                val h = timeParts[0].toIntOrNull() ?: 20
                val m = timeParts[1].toIntOrNull() ?: 0
                NotificationHelper.scheduleDailyReminder(context, h, m)
            }
        }
    }

    fun showNotification(context: Context, title: String, message: String, notifyId: Int) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        
        // Create channel if needed (high importance)
        val channelId = "habit_reminder_channel_high"
        val channel = NotificationChannel(
            channelId,
            "Habit Reminders",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Reminders to complete your daily habits"
            setShowBadge(false)
        }
        // Creating a channel whose id already exists leaves its importance unchanged, so this call
        // can run before every notification.
        notificationManager.createNotificationChannel(channel)

        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // Request code 0 with the same intent means every notification shares one PendingIntent,
        // which opens MainActivity in a fresh task.
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent, 
            PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
            .setAutoCancel(true)
            .build()

        notificationManager.notify(notifyId, notification)
    }
}
