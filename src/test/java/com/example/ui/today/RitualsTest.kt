/*
 * Drives the Rituals tab of a newly signed-in account through Compose semantics and checks each
 * action on screen and in storage: the habit repository's logs, the friend daily log table, the
 * dailyLogs documents read through container.appwriteDatabases, and the local feed. setUp resets
 * state with TestSupport.freshStart. Each test must call signIn first, because it fills uid, which
 * logState and every repository call use as their key. Every wait polls for up to 10 seconds, and
 * row order is checked by comparing tops in root coordinates.
 */
package com.example.ui.today

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.TestSupport
import com.example.data.appwrite.AppwriteIds
import com.example.ui.auth.AuthViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** The Rituals tab (jobs 10 to 13), started from MainActivity; the tall screen keeps every row composed. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h2400dp")
class RitualsTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * A getter, so each use reads TestSupport.app again instead of keeping the value seen when the
     * test instance was built.
     */
    private val container get() = TestSupport.app.container
    /**
     * Computed once per test instance, and every log read and write below uses this day as its
     * key, so a run that crosses midnight would still address the earlier day.
     */
    private val today: String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    private var uid = ""

    @Before
    fun setUp() = TestSupport.freshStart()

    private fun signIn() {
        val scenario = TestSupport.launchSignedIn(rule, TestSupport.createVerifiedAccount())
        // The id comes from the AuthViewModel scoped to the launched activity. The !! fails the
        // test at once if that id is still null when onActivity runs.
        scenario.onActivity { uid = ViewModelProvider(it)[AuthViewModel::class.java].userId.value!! }
        waitFor(row("Sleep by 10:00–10:30 PM, no screens 1 hour before"))
    }

    /** A ritual's row (the by-habit rows show the title too, but are not clickable). */
    private fun row(title: String) = hasText(title) and hasClickAction()

    /**
     * waitUntil throws after 10 000 ms. idleMainLooper runs the main-thread tasks Robolectric has
     * queued, so updates posted since the last poll reach the tree before it is read.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    private fun waitUntilGone(matcher: SemanticsMatcher) =
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); rule.onAllNodes(matcher).fetchSemanticsNodes().isEmpty() }

    /**
     * onNode fails unless exactly one node matches, so every matcher passed to assertInOrder must
     * be unique on screen.
     */
    private fun top(matcher: SemanticsMatcher) = rule.onNode(matcher).fetchSemanticsNode().boundsInRoot.top

    /**
     * Only neighbours are compared: for A, B, C the checks are top(A) < top(B) and top(B) <
     * top(C), which together give the whole order. The comparison is strict, so two matchers with
     * the same top fail.
     */
    private fun assertInOrder(vararg matchers: SemanticsMatcher) =
        matchers.toList().zipWithNext().forEach { (a, b) -> assertTrue("$a above $b", top(a) < top(b)) }

    /**
     * first() takes the flow's current list. singleOrNull gives null both when the habit has no
     * log today and when it has more than one.
     */
    private fun logState(habitId: String) = runBlocking {
        container.habitRepository.getLogsForDate(uid, today).first().singleOrNull { it.habitId == habitId }?.state
    }

    private fun openMenu(title: String, item: String) {
        // Every ritual row has its own More button, so hasAnyAncestor keeps only the one inside
        // this title's row.
        rule.onNode(hasContentDescription("More") and hasAnyAncestor(row(title))).performClick()
        rule.onNodeWithText(item).performClick()
    }

    private fun addRitual(title: String, time: String) {
        rule.onNodeWithContentDescription("Add Ritual").performClick()
        rule.onNodeWithText("Ritual Title").performTextReplacement(title)
        // An empty time leaves the optional field untouched, so the ritual is saved without a
        // suggested time.
        if (time.isNotEmpty()) rule.onNodeWithText("Suggested Time (Optional)").performTextReplacement(time)
        rule.onNodeWithText("Add").performClick()
        waitFor(row(title))
    }

    @Test
    fun showsSeededRitualsInSectionsOrAsListAndEmptyState() {
        signIn()
        val habits = runBlocking { container.habitRepository.getActiveHabits(uid).first() }
        assertEquals(14, habits.size)
        habits.forEach { rule.onNode(row(it.title)).assertIsDisplayed() }
        // Each section heading must sit above its own rows and below the previous section's rows,
        // which shows the rows are grouped by time of day.
        assertInOrder(
            hasText("MORNING"), row("Wake up at 4:30 AM"), row("Shower + breakfast"),
            hasText("THROUGHOUT THE DAY"), row("No added sugar all day"),
            hasText("EVENING"), row("Dinner finished by 8:30–9:00 PM"), row("Sleep by 10:00–10:30 PM, no screens 1 hour before")
        )

        // The style is set through the preferences repository rather than the UI, so this checks
        // that the screen follows the stored value.
        runBlocking { container.userPreferencesRepository.setHabitGroupingStyle("list") }
        waitUntilGone(hasText("MORNING"))
        assertEquals(0, rule.onAllNodesWithText("EVENING").fetchSemanticsNodes().size)
        assertInOrder(row("Wake up at 4:30 AM"), row("No added sugar all day"), row("Sleep by 10:00–10:30 PM, no screens 1 hour before"))

        runBlocking { habits.forEach { container.habitRepository.deleteHabit(it) } }
        waitFor(hasText("No rituals yet"))
        rule.onNodeWithText("Tap the + button to add your first habit.").assertIsDisplayed()
    }

    @Test
    fun tapCyclesStateAndStoresLogCloudDocumentAndFeedEvent() {
        signIn()
        val prayer = row("Morning prayer")
        rule.onNode(prayer).performClick()
        // Taps cycle the row through no mark, then Done, then Missed, then no mark again, and the
        // row's content description shows the current state.
        waitFor(prayer and hasContentDescription("Done"))
        // core_4 is the stored id of Morning prayer. The screen and the stored log are each waited
        // for separately.
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); logState("core_4") == "DONE" }
        val friendLog = runBlocking { container.database.friendDailyLogDao().getLogsForDate(today).first() }
        // The user's own log is also in the friend table, with friendUserId equal to uid. single
        // fails if there is no match or more than one.
        assertEquals("DONE", friendLog.single { it.friendUserId == uid && it.habitId == "core_4" }.state)
        // The cloud document is read under the id AppwriteIds.logId gives for this user, day and
        // habit.
        val logDoc = AppwriteIds.logId(uid, today, "core_4")
        assertEquals("DONE", runBlocking { container.appwriteDatabases.getDocument("rutin_db", "dailyLogs", logDoc).data["state"] })
        // Any DONE feed entry by this user for Morning prayer ends the wait.
        rule.waitUntil(10_000) {
            ShadowLooper.idleMainLooper()
            runBlocking { container.feedRepository.observeLocalFeed().first() }
                .any { it.actorUid == uid && it.habitTitle == "Morning prayer" && it.state == "DONE" }
        }

        rule.onNode(prayer).performClick()
        waitFor(prayer and hasContentDescription("Missed"))
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); logState("core_4") == "MISSED" }

        rule.onNode(prayer).performClick()
        // The third tap stores UNDONE rather than removing the log, so logState reads "UNDONE" and
        // not null. The cloud document is updated to UNDONE in the same way.
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); logState("core_4") == "UNDONE" }
        waitUntilGone(prayer and (hasContentDescription("Done") or hasContentDescription("Missed")))
        assertEquals("UNDONE", runBlocking { container.appwriteDatabases.getDocument("rutin_db", "dailyLogs", logDoc).data["state"] })
    }

    @Test
    fun addsEditsAndDeletesRituals() {
        signIn()
        addRitual("Stretch", "21:30")
        assertInOrder(hasText("EVENING"), row("Sleep by 10:00–10:30 PM, no screens 1 hour before"), row("Stretch"))
        val stretch = runBlocking { container.habitRepository.getActiveHabits(uid).first() }.single { it.title == "Stretch" }
        // The four fields are compared as one list of strings, so a failure shows all of them at
        // once. The new ritual is evening, not core, with sortOrder 15.
        assertEquals(listOf("evening", "21:30", "false", "15"), listOf(stretch.category, stretch.suggestedTime, "${stretch.isCore}", "${stretch.sortOrder}"))

        addRitual("Plan tomorrow", "")
        // With no time set, the ritual goes under THROUGHOUT THE DAY, after that section's last
        // seeded row and before EVENING.
        assertInOrder(hasText("THROUGHOUT THE DAY"), row("Wash face/hands multiple times, ablution"), row("Plan tomorrow"), hasText("EVENING"))

        openMenu("Stretch", "Edit")
        rule.onNodeWithText("Ritual Title").performTextReplacement("Evening stretch")
        rule.onNodeWithText("Save").performClick()
        waitFor(row("Evening stretch"))
        // The same id now carries the new title, so editing changes the habit in place instead of
        // adding another.
        rule.waitUntil(10_000) {
            ShadowLooper.idleMainLooper()
            runBlocking { container.habitRepository.getActiveHabits(uid).first() }.any { it.id == stretch.id && it.title == "Evening stretch" }
        }

        rule.onNode(row("Evening stretch")).performClick()
        // The ritual is marked done before it is deleted, so the checks below show that deleting
        // also removes today's log and leaves no feed entry under its title.
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); logState(stretch.id) == "DONE" }
        openMenu("Evening stretch", "Delete")
        waitUntilGone(row("Evening stretch"))
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); logState(stretch.id) == null }
        assertFalse(runBlocking { container.habitRepository.getActiveHabits(uid).first() }.any { it.id == stretch.id })
        assertFalse(runBlocking { container.feedRepository.observeLocalFeed().first() }.any { it.habitTitle == "Evening stretch" })
    }

    @Test
    fun progressWindowsAndCelebration() {
        signIn()
        rule.onNodeWithText("Today: 0 of 14 done").assertIsDisplayed()
        rule.onNode(row("Morning prayer")).performClick()
        waitFor(hasText("Today: 1 of 14 done"))
        // Each row shows its done days over the chosen window. After one tap, one row reads 1/7
        // and the other 13 read 0/7.
        waitFor(hasText("1/7"))
        assertEquals(1, rule.onAllNodesWithText("1/7").fetchSemanticsNodes().size)
        assertEquals(13, rule.onAllNodesWithText("0/7").fetchSemanticsNodes().size)

        // Choosing 30 days changes every row's denominator, but the daily summary still reads 1 of
        // 14.
        rule.onNodeWithText("30 days").performClick()
        waitFor(hasText("1/30"))
        assertEquals(13, rule.onAllNodesWithText("0/30").fetchSemanticsNodes().size)
        rule.onNodeWithText("Today: 1 of 14 done").assertIsDisplayed()

        val habits = runBlocking { container.habitRepository.getActiveHabits(uid).first() }
        // All 14 rituals are marked DONE through the repository rather than the UI, and the
        // celebration must still appear.
        runBlocking { habits.forEach { container.habitRepository.updateHabitLog(uid, today, it.id, "DONE") } }
        waitFor(hasText("All rituals done!"))
        rule.onNodeWithText("All rituals done!").performClick()
        waitUntilGone(hasText("All rituals done!"))

        // Once a day: undoing and redoing one ritual does not celebrate again.
        runBlocking { container.habitRepository.updateHabitLog(uid, today, "core_1", "UNDONE") }
        waitFor(hasText("Today: 13 of 14 done"))
        runBlocking { container.habitRepository.updateHabitLog(uid, today, "core_1", "DONE") }
        waitFor(hasText("Today: 14 of 14 done"))
        // waitForIdle lets pending recomposition finish before the check that no second
        // celebration appeared.
        rule.waitForIdle()
        assertEquals(0, rule.onAllNodesWithText("All rituals done!").fetchSemanticsNodes().size)
    }
}
