package com.example.util

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.example.MainActivity
import com.example.R
import com.example.receiver.ReminderReceiver
import java.util.Calendar

/**
 * Alarms that broadcast to [ReminderReceiver], and the friend-request notification.
 */
object NotificationHelper {

    private const val DAILY_REQUEST_CODE = 0
    private const val FRIEND_REQUEST_NOTIFICATION_ID = 2

    /**
     * Sets a one-shot alarm at the next [hour]:[minute]; the receiver re-queues it after it fires.
     */
    fun scheduleDailyReminder(context: Context, hour: Int, minute: Int) {
        val intent = Intent(context, ReminderReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            context, DAILY_REQUEST_CODE, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTime(hour, minute), pendingIntent)
    }

    /**
     * Sets a daily alarm for one habit at its next [time] ("HH:mm"). The request code comes from
     * habitId, so each habit has one pending intent and scheduling again replaces it.
     */
    fun scheduleHabitReminder(context: Context, habitId: String, title: String, time: String) {
        // A suggested time that is not "HH:mm" gets no alarm.
        val (hour, minute) = time.split(":").mapNotNull { it.trim().toIntOrNull() }.takeIf { it.size == 2 } ?: return
        val intent = Intent(context, ReminderReceiver::class.java).apply {
            putExtra("habitTitle", title)
            putExtra("habitId", habitId)
        }
        val pendingIntent = PendingIntent.getBroadcast(
            context, habitId.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.setInexactRepeating(
            AlarmManager.RTC_WAKEUP, nextTime(hour, minute), AlarmManager.INTERVAL_DAY, pendingIntent
        )
    }

    fun cancelHabitReminder(context: Context, habitId: String) {
        val intent = Intent(context, ReminderReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            context, habitId.hashCode(), intent,
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        ) ?: return
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
        pendingIntent.cancel()
    }

    /**
     * Posts on its own channel; tapping it opens MainActivity on the Friends tab.
     */
    fun showFriendRequestNotification(context: Context, count: Int) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channelId = "friend_request_channel"
        val channel = NotificationChannel(
            channelId,
            "Friend Requests",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "New friend requests"
        }
        notificationManager.createNotificationChannel(channel)

        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("route", "friends")
        }
        val pendingIntent = PendingIntent.getActivity(
            context, FRIEND_REQUEST_NOTIFICATION_ID, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle("Friend Requests")
            .setContentText("You have $count pending friend requests")
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        notificationManager.notify(FRIEND_REQUEST_NOTIFICATION_ID, notification)
    }

    /** The next moment at hour:minute, today if it is still ahead, otherwise tomorrow. */
    private fun nextTime(hour: Int, minute: Int): Long {
        val now = Calendar.getInstance()
        val calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        if (!calendar.after(now)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        return calendar.timeInMillis
    }
}
