/*
 * Runs the Journal calendar, the Focus timer and the navigation shell of MainActivity under
 * Robolectric. Each test signs a fresh verified user in, then writes habit logs or preferences
 * straight through the container's repositories. It reads the result back from the Compose tree,
 * from the activity window's flags, or from intents the shadow activity recorded. Waits idle the
 * Robolectric main looper on each poll. The timer test moves that looper's clock forward by whole
 * seconds, so the countdown can be checked without real time passing.
 */
package com.example.ui.main

import android.content.Intent
import android.view.WindowManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.TestSupport
import com.example.ui.auth.AuthViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** Journal (job 14), Focus (job 20) and the drawer, bars and back (job 24), started from MainActivity. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class JournalFocusTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val container get() = TestSupport.app.container
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun setUp() = TestSupport.freshStart()

    /** Closing clears the view models, so that no save of theirs is left waiting for the next test. */
    @After
    fun tearDown() = scenario.close()

    /** Signs a new verified user in through MainActivity; returns the uid. */
    private fun signIn(): String {
        scenario = TestSupport.launchSignedIn(rule, TestSupport.createVerifiedAccount())
        var uid = ""
        // A null userId here fails the test through the !! operator; sign-in must have finished
        // first.
        scenario.onActivity { uid = ViewModelProvider(it)[AuthViewModel::class.java].userId.value!! }
        return uid
    }

    /**
     * Journal day cells are found by a content description of the date followed by that day's
     * status.
     */
    private fun waitForDescription(description: String) =
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); rule.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }

    private fun advance(seconds: Long) {
        // Runs the main looper's tasks due within the given span of simulated time. waitForIdle
        // then lets Compose draw the new state.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)
        rule.waitForIdle()
    }

    private fun keepsScreenOn(): Boolean {
        var on = false
        // FLAG_KEEP_SCREEN_ON is one bit of the window's flags, so it is tested with a mask.
        scenario.onActivity { on = it.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0 }
        return on
    }

    @Test
    fun journalShowsTodaysStatusAndSwitchesMonths() {
        val uid = signIn()
        val repository = container.habitRepository
        // The default habits are seeded for the new user in the background, so the test waits
        // until they are active.
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); runBlocking { repository.getActiveHabits(uid).first().isNotEmpty() } }
        val habits = runBlocking { repository.getActiveHabits(uid).first() }
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val today = day.format(Calendar.getInstance().time)
        rule.onNodeWithText("Journal").performClick()
        // Before any log is written, today's cell shows NONE.
        waitForDescription("$today NONE")

        // 14 habits: 14 done is PERFECT, 10 (71 %) GOOD, 1 LOW, 0 MISSED.
        for ((done, status) in listOf(habits.size to "PERFECT", 10 to "GOOD", 1 to "LOW", 0 to "MISSED")) {
            runBlocking {
                habits.forEachIndexed { i, habit -> repository.updateHabitLog(uid, today, habit.id, if (i < done) "DONE" else "MISSED") }
            }
            waitForDescription("$today $status")
        }

        // Day 1 of the previous month is used because every month has it. Both the month title and
        // that first cell are checked.
        val previous = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, -1) }
        rule.onNodeWithContentDescription("Previous month").performClick()
        rule.onNodeWithText(SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(previous.time)).assertIsDisplayed()
        waitForDescription("${day.format(previous.time)} NONE")
        rule.onNodeWithContentDescription("Next month").performClick()
        // Returning to this month, today still shows the last round's status, MISSED.
        waitForDescription("$today MISSED")
    }

    /** Stored dates have ASCII digits, also where the device's locale writes numbers in others. */
    @Test
    fun journalFindsTheStoredDatesUnderANativeDigitLocale() {
        val default = Locale.getDefault()
        // The new default is set before sign-in, so the app runs under it from the start. The
        // finally block restores the old default for later tests in the same JVM.
        Locale.setDefault(Locale("fa"))
        try {
            val uid = signIn()
            val repository = container.habitRepository
            rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); runBlocking { repository.getActiveHabits(uid).first().isNotEmpty() } }
            // Locale.US keeps the date key in ASCII digits, which is the form the test expects
            // both in storage and in the cell description.
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().time)
            runBlocking { repository.getActiveHabits(uid).first().forEach { repository.updateHabitLog(uid, today, it.id, "DONE") } }
            rule.onNodeWithText("Journal").performClick()
            waitForDescription("$today PERFECT")
        } finally {
            Locale.setDefault(default)
        }
    }

    @Test
    fun focusCountsDownPausesResetsCompletesAndKeepsScreenOn() {
        // Set before sign-in, so the timer opens at one minute.
        runBlocking { container.userPreferencesRepository.setFocusWorkDuration(1) }
        signIn()
        rule.onNodeWithText("Focus").performClick()
        rule.onNodeWithText("01:00").assertIsDisplayed()

        rule.onNodeWithText("Start").performClick()
        // Three simulated seconds take the display from 01:00 to 00:57.
        advance(3)
        rule.onNodeWithText("00:57").assertIsDisplayed()
        assertEquals(true, keepsScreenOn())
        rule.onNodeWithText("Pause").performClick()
        // While paused, time passing leaves both the display and the window flag as they were.
        advance(2)
        rule.onNodeWithText("00:57").assertIsDisplayed()
        assertEquals(false, keepsScreenOn())
        rule.onNodeWithText("Reset").performClick()
        rule.onNodeWithText("01:00").assertIsDisplayed()

        rule.onNodeWithText("Start").performClick()
        // One second past the full minute, so that the final tick is certainly run.
        advance(61)
        rule.onNodeWithText("Session complete").assertIsDisplayed()
        rule.onNodeWithText("Sessions completed: 1").assertIsDisplayed()
        assertEquals(false, keepsScreenOn())
        rule.onNodeWithText("OK").performClick()
        // OK dismisses the completion dialog, and the timer shows the full length again.
        assertEquals(0, rule.onAllNodesWithText("Session complete").fetchSemanticsNodes().size)
        rule.onNodeWithText("01:00").assertIsDisplayed()

        // The length is changed last: a save still on its way to the screen may show its value once.
        val stored = {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            runBlocking { container.userPreferencesRepository.focusWorkDuration.first() }
        }
        rule.onNodeWithContentDescription("Longer Work").performClick()
        rule.onNodeWithText("02:00").assertIsDisplayed()
        // One step up shows 02:00 at once; the stored value is awaited separately.
        rule.waitUntil(5_000) { stored() == 2 }
        rule.onNodeWithContentDescription("Shorter Work").performClick()
        // Both the stored value and the screen must agree on one minute before the test ends.
        rule.waitUntil(5_000) { stored() == 1 && rule.onAllNodesWithText("01:00").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun drawerContactBackAndRailInLandscape() {
        signIn()
        rule.onNodeWithText("Journal").performClick()
        rule.onNodeWithContentDescription("Menu").performClick()
        for (item in listOf("Profile", "Thank You", "Contact Us", "Details")) rule.onNodeWithText(item).assertIsDisplayed()
        rule.onNodeWithText("Contact Us").performClick()
        // nextStartedActivity takes each recorded start off the shadow's queue, so each call
        // returns the intent from the most recent click.
        fun started(): Intent { lateinit var intent: Intent; scenario.onActivity { intent = shadowOf(it).nextStartedActivity }; return intent }
        rule.onNodeWithText("Facebook").performClick()
        assertEquals("https://www.facebook.com/example.profile/", started().dataString)
        rule.onNodeWithText("Email").performClick()
        val email = started()
        // Email is sent as ACTION_SENDTO with a mailto URI.
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto:support@mail.example", email.dataString)
        rule.onNodeWithText("Close").performClick()

        // Back closes the drawer, then returns to the start route, Rituals.
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNodeWithText("Contact Us").assertIsDisplayed()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
        rule.onNodeWithText("Contact Us").assertIsNotDisplayed()
        // The Journal's Previous month control identifies that the Journal screen is still showing
        // after the drawer closes.
        rule.onNodeWithContentDescription("Previous month").assertIsDisplayed()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
        // The second back leaves the Journal.
        assertEquals(0, rule.onAllNodesWithContentDescription("Previous month").fetchSemanticsNodes().size)

        // The bottom bar lays the tabs out in a row, the rail in landscape in a column.
        fun bounds(label: String) = rule.onNodeWithText(label).fetchSemanticsNode().boundsInRoot
        // In portrait, the tabs share a top edge because they are laid out in a row.
        assertEquals(bounds("Rituals").top, bounds("Focus").top)
        // "+land" adds landscape to the current qualifiers, and recreate rebuilds the activity
        // with them.
        RuntimeEnvironment.setQualifiers("+land")
        scenario.recreate()
        rule.waitForIdle()
        // In landscape, the tabs share a left edge because they are stacked in a column.
        assertEquals(bounds("Rituals").left, bounds("Focus").left)
    }
}
