/*
 * Drives the reminder receiver and the background workers through Robolectric's shadows. Alarms
 * are told apart by the "habitTitle" extra of their saved intent: none means the daily reminder.
 * An alarm firing is reproduced by broadcasting that saved intent, and notifications are read from
 * the shadow NotificationManager. waitFor polls while idling the main looper because receivers,
 * view models and workers finish asynchronously. Alarms and notifications are cleared between
 * steps, so each wait sees only what the last broadcast produced.
 */
package com.example.receiver

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.MainActivity
import com.example.RutinApplication
import com.example.data.appwrite.AppwriteIds
import com.example.data.local.HabitEntity
import com.example.data.worker.FriendRequestWorker
import com.example.data.worker.SyncWorker
import com.example.ui.today.TodayViewModel
import com.example.util.NotificationHelper
import io.appwrite.ID
import io.appwrite.StandInServer
import java.util.Calendar
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm

/** Jobs 25 to 28: the daily and habit reminders, the friend-request check and the log upload. */
@RunWith(AndroidJUnit4::class)
class RemindersTest {

    private val app = ApplicationProvider.getApplicationContext<RutinApplication>()
    private val container = app.container
    private val prefs = container.userPreferencesRepository
    private val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val alarms = shadowOf(alarmManager)
    private val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val notifications = shadowOf(notificationManager)

    /**
     * Polls for up to 10 seconds, idling the main looper and sleeping 20 ms between checks so
     * other threads can progress. check throws IllegalStateException with "timed out" once the
     * deadline passes.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * The intent saved in the alarm's PendingIntent, which is exactly what the receiver would get.
     */
    private fun intentOf(alarm: ScheduledAlarm): Intent = shadowOf(alarm.operation).savedIntent

    private fun dailyAlarm() = alarms.scheduledAlarms.firstOrNull { intentOf(it).getStringExtra("habitTitle") == null }

    private fun habitAlarm(title: String) =
        alarms.scheduledAlarms.firstOrNull { intentOf(it).getStringExtra("habitTitle") == title }

    /**
     * The list is copied first because each cancel removes an entry from scheduledAlarms.
     */
    private fun clearAlarms() = alarms.scheduledAlarms.toList().forEach { alarmManager.cancel(it.operation!!) }

    /**
     * Uses the default time zone, so an alarm set for 07:30 local time gives 7 to 30.
     */
    private fun hourMinute(alarm: ScheduledAlarm): Pair<Int, Int> {
        val c = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtMs }
        return c.get(Calendar.HOUR_OF_DAY) to c.get(Calendar.MINUTE)
    }

    private fun texts(n: Notification) =
        n.extras.getCharSequence(Notification.EXTRA_TITLE).toString() to n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun dailyReminderPostsSkipsQuietDaysAndReturnsAfterBoot() = runBlocking {
        prefs.setNotificationEnabled(true)
        prefs.setNotificationTime("07:30")
        prefs.setReminderPhrase("Stay on track")
        prefs.setQuietDays(emptySet())
        NotificationHelper.scheduleDailyReminder(app, 7, 30)
        val alarm = dailyAlarm()!!
        assertEquals(7 to 30, hourMinute(alarm))
        assertTrue(alarm.triggerAtMs > System.currentTimeMillis())

        clearAlarms()
        // All alarms were cleared just before, so the daily alarm found next can only be the one
        // the receiver rescheduled while handling this broadcast.
        app.sendBroadcast(intentOf(alarm))
        waitFor { dailyAlarm() != null }
        assertEquals("Daily Habits Reminder" to "Stay on track", texts(notifications.allNotifications.single()))
        assertEquals(7 to 30, hourMinute(dailyAlarm()!!))

        notificationManager.cancelAll()
        clearAlarms()
        // With today's DAY_OF_WEEK in the quiet days, the receiver still reschedules but posts
        // nothing.
        prefs.setQuietDays(setOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)))
        app.sendBroadcast(intentOf(alarm))
        waitFor { dailyAlarm() != null }
        assertTrue(notifications.allNotifications.isEmpty())

        clearAlarms()
        container.database.habitDao().insertHabits(
            listOf(HabitEntity("h-boot", "Read", "evening", "21:05", false, true, 1, "owner-boot"))
        )
        // The boot broadcast must rebuild both the daily alarm and one alarm per habit with a time
        // taken from the database. "21:05" gives 21 to 5.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, ReminderReceiver::class.java))
        waitFor { dailyAlarm() != null && habitAlarm("Read") != null }
        assertEquals(21 to 5, hourMinute(habitAlarm("Read")!!))
    }

    @Test
    fun habitReminderFollowsItsTime() = runBlocking {
        prefs.setReminderPhrase("Time to check in")
        prefs.setQuietDays(emptySet())
        // A fresh owner id keeps habits from earlier tests out of this view model's list.
        val vm = TodayViewModel(app, container.habitRepository, container.feedRepository, prefs, "owner-" + UUID.randomUUID())
        vm.addHabit("Stretch", "07:15")
        waitFor { habitAlarm("Stretch") != null }
        val alarm = habitAlarm("Stretch")!!
        assertEquals(7 to 15, hourMinute(alarm))

        app.sendBroadcast(intentOf(alarm))
        waitFor { notifications.allNotifications.isNotEmpty() }
        // The habit's title is the notification title, and the text is the reminder phrase, ": ",
        // then the title.
        assertEquals("Stretch" to "Time to check in: Stretch", texts(notifications.allNotifications.single()))

        val habit = vm.uiState.value.first { it.habit.title == "Stretch" }.habit
        vm.updateHabit(habit.copy(suggestedTime = null))
        // Clearing the suggested time cancels the alarm; restoring it schedules a new one, and
        // deleting the habit cancels that one too.
        waitFor { habitAlarm("Stretch") == null }

        vm.updateHabit(habit)
        waitFor { habitAlarm("Stretch") != null }
        vm.deleteHabit(habit)
        waitFor { habitAlarm("Stretch") == null }
    }

    @Test
    fun friendRequestWorkerNotifiesOnARise() = runBlocking {
        // Starting MainActivity once must enqueue exactly one unique work named
        // "friend_request_check".
        ActivityScenario.launch(MainActivity::class.java).close()
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("friend_request_check").get().size)
        val email = "u${UUID.randomUUID()}@example.com"
        val me = container.appwriteAccount.create(ID.unique(), email, "password123", "Me")
        container.appwriteAccount.createEmailPasswordSession(email, "password123")
        // A stored count of 0 makes the two pending requests below a rise.
        prefs.setLastNotifiedRequestCount(0)
        repeat(2) {
            container.appwriteDatabases.createDocument(
                "rutin_db", "friendships", ID.unique(),
                mapOf("fromUid" to "other$it", "toUid" to me.id, "status" to "pending")
            )
        }
        val worker = TestListenableWorkerBuilder<FriendRequestWorker>(app).build()

        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        val posted = notifications.allNotifications.single()
        // The notification's tap intent carries the route "friends".
        assertEquals("friends", shadowOf(posted.contentIntent).savedIntent.getStringExtra("route"))

        notificationManager.cancelAll()
        // A second run sees the same two requests, now already counted, so it posts nothing.
        assertEquals(ListenableWorker.Result.success(), TestListenableWorkerBuilder<FriendRequestWorker>(app).build().doWork())
        assertTrue(notifications.allNotifications.isEmpty())
    }

    /** Two toggles of one log while the server is out of reach: the queue uploads the last, whatever order it runs in. */
    @Test
    fun syncWorkerUploadsTheLastStateOfALogTheDirectUploadCouldNot() = runBlocking {
        // The test WorkManager lets the driver decide when delayed work runs.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val sync = { WorkManager.getInstance(app).getWorkInfosByTag(SyncWorker::class.java.name).get() }
        val owner = "owner-" + UUID.randomUUID()
        StandInServer.reachable = false
        try {
            container.habitRepository.updateHabitLog(owner, "2024-05-01", "h1", "DONE")
            container.habitRepository.updateHabitLog(owner, "2024-05-01", "h1", "MISSED")
            // Each sync work must have either been cancelled or failed once and been enqueued
            // again for retry.
            waitFor { sync().all { it.state == WorkInfo.State.CANCELLED || it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount > 0 } }
        } finally {
            StandInServer.reachable = true
        }
        // The work scheduled last is released first, so the upload order can run opposite to the
        // toggle order. The stored state must still be MISSED.
        for (work in sync().filter { !it.state.isFinished }.sortedByDescending { it.nextScheduleTimeMillis }) {
            WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(work.id)
            waitFor { sync().single { it.id == work.id }.state == WorkInfo.State.SUCCEEDED }
        }
        // The same derived log id the repository used, so this reads the one document both toggles
        // target.
        val doc = container.appwriteDatabases.getDocument("rutin_db", "dailyLogs", AppwriteIds.logId(owner, "2024-05-01", "h1"))
        assertEquals("MISSED", doc.data["state"])
    }
}
