/*
 * Covers blocking and unblocking a friend, editing the profile and its photo, the Settings screen,
 * and restoring the default habits, each reached through the drawer of MainActivity under
 * Robolectric. Tests seed state through the container's repositories and act through the Compose
 * tree or through shadowed platform pieces. These include the permission request, the
 * activity-result intent, AlarmManager and TimePickerDialog. Each test then checks the cloud
 * document, the stored preferences and the screen. Snackbar checks stop the compose clock while
 * waiting, and passSnackbar moves it on afterwards so the snackbar stops covering later buttons.
 */
package com.example.ui.main

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.TestSupport
import com.example.TestSupport.unique
import com.example.data.local.HabitEntity
import com.example.ui.auth.AuthViewModel
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Blocked users (job 19), Profile (job 21), Settings (job 22) and restoring default habits (job 23). */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileSettingsTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val container get() = TestSupport.app.container
    private val prefs get() = container.userPreferencesRepository
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun setUp() = TestSupport.freshStart()

    /** Another user's document, made as sign-up makes it (before this test's user signs in); returns (uid, username). */
    private fun otherUser(name: String): Pair<String, String> = runBlocking {
        val uid = unique("uid")
        // The username is taken from the stored document, not from the requested name, because the
        // tests later type it in.
        uid to container.userRepository.ensureUserDocument(uid, name, "$uid@mail.example", preferredUsername = unique("u")).getOrThrow().username
    }

    /** Signs a new verified user in through MainActivity; returns the uid. */
    private fun signIn(): String {
        scenario = TestSupport.launchSignedIn(rule, TestSupport.createVerifiedAccount())
        var uid = ""
        // Sign-in must have finished, or the !! operator fails the test.
        scenario.onActivity { uid = ViewModelProvider(it)[AuthViewModel::class.java].userId.value!! }
        return uid
    }

    /** Closes the app and starts it again (the session stays). */
    private fun restart() {
        scenario.close()
        // The same process keeps the stored session and preferences. The Menu button shows that
        // the main screen is back.
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor { rule.onAllNodesWithContentDescription("Menu").fetchSemanticsNodes().isNotEmpty() }
    }

    private fun open(item: String) {
        rule.onNodeWithContentDescription("Menu").performClick()
        // Matching on a click action as well picks the drawer entry rather than another node with
        // the same text.
        rule.onNode(hasText(item) and hasClickAction()).performClick()
        rule.waitForIdle()
    }

    /** Waits, running the main looper, whose posts the compose rule's waits don't run here. */
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); condition() }

    private fun waitForText(text: String) = waitFor { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Does [action] and waits for the snackbar [text], holding the clock so it can't time out unseen. */
    private fun seeSnackbar(text: String, node: SemanticsNodeInteraction) = seeSnackbar(text) { node.performClick() }

    private fun seeSnackbar(text: String, action: () -> Unit) {
        // Each poll below steps exactly one frame while auto-advance is off. The UI still moves
        // forward, but only as far as the polls drive it.
        rule.mainClock.autoAdvance = false
        action()
        waitFor { rule.mainClock.advanceTimeByFrame(); rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        // Auto-advance is restored so that later steps run with the clock moving on its own.
        rule.mainClock.autoAdvance = true
    }

    /** Lets the snackbar [text] time out, so it no longer covers the buttons under it. */
    private fun passSnackbar(text: String) {
        // Ten seconds of compose time carries the snackbar past its timeout.
        rule.mainClock.advanceTimeBy(10_000)
        waitFor { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    }

    /**
     * Text fields are matched by their label text together with the ability to set text.
     */
    private fun field(label: String) = rule.onNode(hasText(label) and hasSetTextAction())

    @Test
    fun blockedFriendLeavesFollowingIsListedAndUnblocked() {
        val (other, _) = otherUser("Blocked Bob")
        val uid = signIn()
        val friends = container.friendshipRepository
        // Bob becomes a friend first, so that there is a following row to block.
        runBlocking { friends.sendRequest(other, uid); friends.acceptRequest(uid, other) }
        rule.onNodeWithText("Friends").performClick()
        val manage = { rule.onAllNodesWithContentDescription("Manage Friend Options").fetchSemanticsNodes() }
        waitFor { manage().isNotEmpty() }
        rule.onNodeWithContentDescription("Manage Friend Options").performClick()
        rule.onNodeWithText("Block").performClick()
        // The blocked friend leaves the following list, so no menu buttons remain.
        waitFor { manage().isEmpty() }
        open("Profile")
        waitForText("Blocked Bob")
        rule.onNodeWithText("Unblock").performScrollTo().performClick()
        waitForText("No blocked users.")
        // After unblocking, the blocked list is empty, and a new request to Bob succeeds.
        assertEquals(emptyList<Any>(), runBlocking { friends.listBlocked(uid) })
        assertTrue(runBlocking { friends.sendRequest(uid, other) }.isSuccess)
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithContentDescription("Menu").assertIsDisplayed()
    }

    @Test
    fun profileSavesDetailsUsernameAndPhoto() {
        val (_, taken) = otherUser("Taken Tom")
        val uid = signIn()
        open("Profile")
        val oldUsername = runBlocking { prefs.username.first() }
        // The stored username showing on screen means the profile has loaded before its fields are
        // replaced.
        waitForText(oldUsername)
        val newUsername = unique("new")
        field("Display name").performTextReplacement("New Name")
        field("Username").performTextReplacement(newUsername)
        field("Status").performTextReplacement("Reading daily")
        // The Clay colour is stored in lowercase as clay, as the assertions below expect.
        rule.onNodeWithText("Clay").performClick()
        seeSnackbar("Profile saved.", rule.onNodeWithText("Save").performScrollTo())
        // After the save, the screen shows the change from the old username to the new one.
        waitForText("$oldUsername → $newUsername")
        val doc = runBlocking { container.appwriteDatabases.getDocument("rutin_db", "users", uid).data }
        assertEquals(listOf("New Name", "clay", "Reading daily", newUsername), listOf(doc["displayName"], doc["avatarColor"], doc["statusMessage"], doc["username"]))
        // The local preferences hold the same four values as the cloud document.
        assertEquals(
            listOf("New Name", "clay", "Reading daily", newUsername),
            runBlocking { listOf(prefs.displayName.first(), prefs.avatarColor.first(), prefs.statusMessage.first(), prefs.username.first()) }
        )

        passSnackbar("Profile saved.")
        field("Username").performTextReplacement(taken)
        // Another user's username is refused with a snackbar.
        seeSnackbar("Username is already taken.", rule.onNodeWithText("Save").performScrollTo())

        passSnackbar("Username is already taken.")
        val file = File(TestSupport.app.cacheDir, "pick.png")
        // Writes a 300 by 300 PNG into the cache directory. Its file URI is returned as the picked
        // image.
        file.outputStream().use { Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        rule.onNodeWithText("Change photo").performScrollTo().performClick()
        seeSnackbar("Photo updated.") {
            scenario.onActivity {
                val shadow = shadowOf(it)
                // The pick is an ACTION_GET_CONTENT request for a result. Answering it with
                // RESULT_OK and the file URI triggers the upload.
                val request = shadow.peekNextStartedActivityForResult().intent
                assertEquals(Intent.ACTION_GET_CONTENT, request.action)
                shadow.receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            }
        }
        // The photo URL contains a file path keyed by the user's uid.
        assertTrue(runBlocking { prefs.profileImageUrl.first() }.contains("/files/$uid/view"))
        // Removes the uploaded avatar so that it does not stay in the avatars bucket after the
        // test.
        runBlocking { container.appwriteStorage.deleteFile("avatars", uid) }
    }

    @Test
    fun settingsAreStoredUsedAndShownAgain() {
        signIn()
        open("Settings")
        rule.onNodeWithText("Daily reminder").performClick()
        // Enabling reminders asks for POST_NOTIFICATIONS. The shadow grants the permission before
        // the result is delivered to the activity.
        seeSnackbar("Reminders enabled") {
            scenario.onActivity {
                val request = shadowOf(it).lastRequestedPermission
                assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
                shadowOf(TestSupport.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
                it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            }
        }
        passSnackbar("Reminders enabled")
        val alarms = shadowOf(TestSupport.app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Granting the permission leaves an alarm scheduled.
        assertNotNull(alarms.nextScheduledAlarm)

        rule.onNodeWithText("Change time").performClick()
        // The time picker is a platform dialog, not Compose, so it is driven through its shadow.
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(7, 30)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The time reads in 12-hour form until 24-hour format is turned on.
        waitForText("Reminder time: 7:30 AM")
        rule.onNodeWithText("24-hour format").performClick()
        waitForText("Reminder time: 07:30")
        rule.onNodeWithText("Haptics").performClick()
        rule.onNodeWithContentDescription("More focus time").performClick()
        // One press raises focus minutes to 30, and one press raises break minutes to 6.
        waitForText("Focus minutes: 30")
        rule.onNodeWithContentDescription("More break time").performClick()
        waitForText("Break minutes: 6")
        // The grouping and friend-sort choices are stored as list and streak.
        rule.onNodeWithText("Plain list").performScrollTo().performClick()
        rule.onNodeWithText("Streak").performScrollTo().performClick()
        field("Reminder phrase").performScrollTo().performTextReplacement("Go go")
        rule.onNodeWithText("Save phrase").performClick()
        rule.onNodeWithText("Sun").performScrollTo().performClick()
        // Each toggle writes the whole set as the screen shows it, so the next waits for the first to show.
        waitFor { rule.onAllNodes(hasText("Sun") and (isSelected() or isOn())).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Sat").performScrollTo().performClick()
        // Sunday and Saturday are stored as 1 and 7, the same numbers java.util.Calendar uses for
        // those days.
        waitFor { runBlocking { prefs.quietDays.first() } == setOf(1, 7) }
        runBlocking {
            assertEquals(true, prefs.notificationEnabled.first())
            assertEquals("07:30", prefs.notificationTime.first())
            assertEquals(true, prefs.is24HourFormat.first())
            assertEquals(false, prefs.hapticEnabled.first())
            assertEquals(30 to 6, prefs.focusWorkDuration.first() to prefs.focusBreakDuration.first())
            assertEquals("list", prefs.habitGroupingStyle.first())
            assertEquals("streak", prefs.friendSortOrder.first())
            assertEquals("Go go", prefs.reminderPhrase.first())
        }

        // Turning reminders off is checked both on screen and in storage.
        seeSnackbar("Reminders disabled", rule.onNodeWithText("Daily reminder").performScrollTo())
        waitFor { runBlocking { !prefs.notificationEnabled.first() } }

        // After the restart, every setting must be read back from storage and shown again.
        restart()
        open("Settings")
        rule.onNodeWithText("Reminder time: 07:30").assertIsDisplayed()
        rule.onNodeWithText("Daily reminder").assertIsOff()
        rule.onNodeWithText("24-hour format").assertIsOn()
        rule.onNodeWithText("Haptics").assertIsOff()
        rule.onNodeWithText("Focus minutes: 30").assertIsDisplayed()
        rule.onNodeWithText("Break minutes: 6").assertIsDisplayed()
        field("Reminder phrase").performScrollTo().assert(hasText("Go go"))
    }

    @Test
    fun restoreDefaultsBringsBackCoreHabits() {
        val uid = signIn()
        val habits = container.habitRepository
        // A new user starts with 14 active default habits.
        waitFor { runBlocking { habits.getActiveHabits(uid).first().size == 14 } }
        runBlocking {
            // One core habit is deleted and a custom habit is added, so the restore has something
            // to put back and something to leave out.
            habits.deleteHabit(habits.getActiveHabits(uid).first().first())
            habits.addHabit(HabitEntity(unique("habit"), "Stretch", "custom", null, false, true, 15, uid))
        }
        open("Settings")
        seeSnackbar("Default core habits restored!", rule.onNodeWithText("Restore default habits").performScrollTo())
        val restored = runBlocking { habits.getActiveHabits(uid).first() }
        // The count is back to 14 and every active habit is core, so the custom habit is no longer
        // among them.
        assertEquals(14, restored.size)
        assertTrue(restored.all { it.isCore })
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithContentDescription("Menu").assertIsDisplayed()
    }
}
