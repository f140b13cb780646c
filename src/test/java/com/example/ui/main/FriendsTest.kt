/*
 * Drives the Friends screen of MainActivity end to end under Robolectric. Each test seeds other
 * users and friendships straight through the app container's repositories, then checks both what
 * the Compose tree shows and what the cloud documents hold. Each test starts from
 * TestSupport.freshStart and signs a new verified user in through the real sign-in flow before
 * tapping Friends. Helpers read the signed-in uid from the activity's AuthViewModel and reach the
 * FriendsViewModel through the store SignInViewModels keeps for that uid. Background posts land on
 * the Robolectric main looper, so every wait idles that looper before it queries the semantics
 * tree.
 */
package com.example.ui.main

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.SignInViewModels
import com.example.TestSupport
import com.example.TestSupport.unique
import com.example.data.appwrite.AppwriteIds
import com.example.ui.auth.AuthViewModel
import io.appwrite.Query
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** Friends (jobs 15 to 18), started from MainActivity against the Appwrite stand-in. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FriendsTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * Getters rather than stored values, so each access reads TestSupport.app.container afresh,
     * and the repository shortcuts below go through it too.
     */
    private val container get() = TestSupport.app.container
    private val friends get() = container.friendshipRepository
    private val prefs get() = container.userPreferencesRepository
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * JUnit makes a new instance for each test, so today is fixed when that test's instance is
     * built. A run that crosses midnight still compares against the earlier date.
     */
    private val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val today = day.format(Calendar.getInstance().time)

    @Before
    fun setUp() = TestSupport.freshStart()

    /** Ends the activity, so no write of its scopes stays queued for the next test's main looper. */
    @After
    fun tearDown() = scenario.close()

    /** Another user, made as sign-up makes it (before this test's user signs in); returns (uid, username, invite code). */
    private fun newUser(name: String) = runBlocking {
        // The username is taken from the returned profile rather than the requested one, because
        // the tests address this user by what was stored. getOrThrow fails the test at once if the
        // document could not be made.
        val uid = unique("uid")
        val profile = container.userRepository.ensureUserDocument(uid, name, "$uid@mail.example", preferredUsername = unique("u")).getOrThrow()
        Triple(uid, profile.username, profile.inviteCode)
    }

    /** Signs a new verified user in through MainActivity and opens Friends; returns the uid. */
    private fun signInToFriends(): String {
        // Every test reaches this or launchSignedIn directly, so scenario is always set before
        // tearDown closes it.
        scenario = TestSupport.launchSignedIn(rule, TestSupport.createVerifiedAccount(), unique("me"))
        return openFriends()
    }

    /** Opens Friends; returns the signed-in uid. */
    private fun openFriends(): String {
        var uid = ""
        // The activity must already hold a signed-in uid here; a null value fails the test through
        // the !! operator.
        scenario.onActivity { uid = ViewModelProvider(it)[AuthViewModel::class.java].userId.value!! }
        rule.onNodeWithText("Friends").performClick()
        return uid
    }

    private fun friendsViewModel(uid: String): FriendsViewModel {
        lateinit var viewModel: FriendsViewModel
        // ViewModelProvider.get returns the FriendsViewModel already held in the store for uid,
        // and only falls back to NewInstanceFactory when that store has none yet.
        scenario.onActivity { viewModel = ViewModelProvider(ViewModelProvider(it)[SignInViewModels::class.java].storeFor(uid), ViewModelProvider.NewInstanceFactory())[FriendsViewModel::class.java] }
        return viewModel
    }

    /**
     * Signs out through Menu, Details and Standard Sign Out, then signs in as email under a fresh
     * display name. It returns the uid that is signed in afterwards.
     */
    private fun signOutAndIn(email: String): String {
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNode(hasText("Details") and hasClickAction()).performClick()
        rule.onNodeWithText("Standard Sign Out").performClick()
        // The sign-in screen must be showing before TestSupport.signIn looks for its fields.
        waitFor("Welcome back")
        TestSupport.signIn(rule, scenario, email, unique("me"))
        return openFriends()
    }

    /**
     * Polls for up to 20 seconds. With present set to false, it waits until no node shows the text
     * at all.
     */
    private fun waitFor(text: String, present: Boolean = true) =
        rule.waitUntil(20_000) { ShadowLooper.idleMainLooper(); rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present }

    private fun refresh() {
        // Clicking a node that does not exist yet throws, so the Refresh button is awaited first.
        rule.waitUntil(20_000) { ShadowLooper.idleMainLooper(); rule.onAllNodesWithContentDescription("Refresh").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Refresh").performClick()
    }

    /**
     * getDocument throws when the document is missing. Tests wrap this call in runCatching to
     * assert that a friendship was deleted.
     */
    private fun cloud(collection: String, id: String) = runBlocking { container.appwriteDatabases.getDocument("rutin_db", collection, id).data }

    @Test
    fun addFriendByUsernameOrInviteCodeWithItsErrors() {
        val (bob, bobName, _) = newUser("Bob")
        val (_, _, carlCode) = newUser("Carl")
        val uid = signInToFriends()
        // Both preferences must be filled once sign-in has finished; the !! operator fails the
        // test otherwise.
        val me = runBlocking { prefs.username.first() }!!
        val myCode = runBlocking { prefs.inviteCode.first() }!!
        waitFor("Your invite code: $myCode")
        rule.onNodeWithContentDescription("Share invite code").performClick()
        // Share starts a chooser. nextStartedActivity takes the recorded start off the shadow's
        // queue.
        scenario.onActivity { assertEquals(Intent.ACTION_CHOOSER, shadowOf(it).nextStartedActivity.action) }

        // A successful send closes the dialog, so the wait is for the field label to disappear. An
        // error leaves the dialog open, so it is cancelled to leave the screen clean for the next
        // call.
        fun send(input: String, shown: String, closes: Boolean) {
            rule.onNodeWithContentDescription("Add friend").performClick()
            rule.onNodeWithText("Username or invite code").performTextReplacement(input)
            rule.onNodeWithText("Send").performClick()
            waitFor(shown)
            if (closes) waitFor("Username or invite code", present = false) else rule.onNodeWithText("Cancel").performClick()
        }
        // The error cases run first. The duplicate to Bob must follow the first successful send,
        // because only then is a request already pending.
        send("@$me", "You cannot send a friend request to yourself.", closes = false)
        send("@nobody_here", "User '@nobody_here' does not exist. Please check the spelling.", closes = false)
        send("ZZZZ22", "Invalid invite code 'ZZZZ22'. User not found.", closes = false)
        send("@$bobName", "Friend request sent to @$bobName!", closes = true)
        send("@$bobName", "A friend request with @$bobName is already pending.", closes = false)
        send(carlCode, "Friend request sent with invite code $carlCode!", closes = true)
        // The request made to Bob is stored under the id built from both uids, still with status
        // pending.
        assertEquals("pending", cloud("friendships", AppwriteIds.friendshipId(uid, bob))["status"])
    }

    @Test
    @Config(qualifiers = "w411dp-h1200dp")
    fun incomingRequestsWithBadgeAcceptAndDecline() {
        val (ann, _, _) = newUser("Ann")
        val (bob, _, _) = newUser("Bob")
        val (cat, _, _) = newUser("Cat")
        val uid = signInToFriends()
        runBlocking {
            // Three incoming requests arrive by three different routes: by @username, by invite
            // code and by uid. Each other user is the sender and uid is the receiver.
            friends.sendRequestByUsername(ann, "@${prefs.username.first()}")
            friends.sendRequestByInviteCode(bob, prefs.inviteCode.first()!!)
            friends.sendRequest(cat, uid)
        }
        // The requests were written outside the screen, so the screen is refreshed to fetch them.
        refresh()
        waitFor("Ann wants to connect")
        waitFor("Bob wants to connect")
        waitFor("Cat wants to connect")
        // The search uses the unmerged tree so that a count sitting inside a merged parent node is
        // still matched by its own text.
        rule.onNodeWithText("3", useUnmergedTree = true).assertExists()

        // Two accepted one after another: each is for a moment both a request and followed.
        for (name in listOf("Ann", "Cat")) {
            // Reads the request rows in tree order. The index of name's row then selects the
            // matching Accept button, which assumes the buttons follow the same order as the rows.
            val rows = rule.onAllNodesWithText(" wants to connect", substring = true).fetchSemanticsNodes()
                .map { it.config[SemanticsProperties.Text].first().text }
            rule.onAllNodesWithText("Accept")[rows.indexOf("$name wants to connect")].performClick()
            waitFor("$name wants to connect", present = false)
        }
        // After two accepts, the badge counts only Bob's request.
        rule.onNodeWithText("1", useUnmergedTree = true).assertExists()
        // Only one request is left, so there is a single Decline button.
        rule.onNodeWithText("Decline").performClick()
        waitFor("Bob wants to connect", present = false)
        // Ann now shows up as a clickable row in the following list.
        rule.waitUntil(20_000) { ShadowLooper.idleMainLooper(); rule.onAllNodes(hasText("Ann") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        assertEquals("accepted", cloud("friendships", AppwriteIds.friendshipId(uid, ann))["status"])
        assertEquals("accepted", cloud("friendships", AppwriteIds.friendshipId(uid, cat))["status"])
        // A declined request leaves no document behind, so reading it fails.
        assertTrue(runCatching { cloud("friendships", AppwriteIds.friendshipId(uid, bob)) }.isFailure)
    }

    /** A tall screen shows the whole list (a width or height qualifier freezes a dialog text field, robolectric#8460). */
    @Test
    @Config(qualifiers = "w411dp-h1200dp")
    fun followingListOrdersPinsFavouritesRestrictsAndRemoves() {
        // Maps each name to its new uid. The users are made and befriended in the reverse of the
        // first expected order, so that order cannot come from the order of creation.
        val others = listOf("Dan", "Cat", "Bob", "Ann").associateWith { newUser(it).first }
        val uid = signInToFriends()
        runBlocking {
            for (other in others.values) { friends.sendRequest(other, uid); friends.acceptRequest(uid, other) }
            // One habit done today for Ann. This gives the completed count of 1, the streak of 1
            // and the last recent score of DONE that are checked below.
            container.habitRepository.updateHabitLog(others.getValue("Ann"), today, "core_4", "DONE")
        }
        refresh()
        // Rows are clickable nodes whose merged texts include the label. The first text of each
        // row is the friend's name.
        fun order() = rule.onAllNodes(hasText("Active ranker") and hasClickAction()).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].first().text }
        fun expect(vararg names: String) = rule.waitUntil(20_000) { ShadowLooper.idleMainLooper(); order() == names.toList() }
        fun manage(name: String, action: String) {
            // Finds the row's menu button by the row's current position. This relies on the
            // buttons being laid out in the same order as the rows.
            rule.onAllNodesWithContentDescription("Manage Friend Options")[order().indexOf(name)].performClick()
            rule.onNodeWithText(action).performClick()
        }
        expect("Ann", "Bob", "Cat", "Dan")
        // A refresh empties the list for a moment (the table is cleared, then filled).
        lateinit var ann: FriendWithProgress
        // Polls until the list has a first entry and keeps that entry, which the order above puts
        // as Ann.
        rule.waitUntil(20_000) { ShadowLooper.idleMainLooper(); friendsViewModel(uid).following.value.firstOrNull()?.also { ann = it } != null }
        assertEquals(listOf(1, 1, "DONE"), listOf(ann.completedCount, ann.streak, ann.recentScores.last()))

        // Dan's own choice about me, then mine about Dan: after a refresh each side keeps its own.
        val dan = others.getValue("Dan")
        // Dan is the owner here and uid is the friend, so this is Dan's own preference about me.
        runBlocking { friends.updateFriendPreference(dan, uid, "isFavorite", true) }
        // My pin on Dan moves him to the top of my list.
        manage("Dan", "Pin"); expect("Dan", "Ann", "Bob", "Cat")
        runBlocking { friends.refreshFriends(uid) }
        // After a full reload, my pin on Dan is still in the local following list.
        rule.waitUntil(20_000) { ShadowLooper.idleMainLooper(); runBlocking { friends.getFollowing().first() }.any { it.friendUserId == dan && it.isPinned } }
        // Dan's single preference document holds his favourite flag but no pin. My pin was stored
        // on my side only.
        val dansPrefs = runBlocking { container.appwriteDatabases.listDocuments("rutin_db", "friend_prefs", listOf(Query.equal("ownerUid", dan))) }
        assertEquals(listOf(true, null), dansPrefs.documents.single().data.let { listOf(it["isFavorite"], it["isPinned"]) })
        // The expected order puts the pinned Dan first, then the favourite Cat, then the rest.
        manage("Cat", "Favourite"); expect("Dan", "Cat", "Ann", "Bob")
        // A restricted friend is expected at the end of the list.
        manage("Ann", "Restrict"); expect("Dan", "Cat", "Bob", "Ann")
        // With three pins, the expected list puts the favourite Cat ahead of the other pinned
        // friends, Bob and Dan, and keeps the restricted Ann last.
        manage("Cat", "Pin"); manage("Bob", "Pin"); expect("Cat", "Bob", "Dan", "Ann")
        // A fourth pin is refused with a message, and the order stays as it was.
        manage("Ann", "Pin"); waitFor("You can only pin up to 3 friends.")
        // Unpinned, Bob falls below the pinned Cat and Dan but stays above the restricted Ann.
        manage("Bob", "Unpin"); expect("Cat", "Dan", "Bob", "Ann")
        manage("Bob", "Remove"); waitFor("Friend removed."); expect("Cat", "Dan", "Ann")
    }

    /** Each sign-in gets new view models and the earlier one's are cleared, whoever signs in next. */
    @Test
    fun signingInAgainShowsThatUsersOwnCodeAndRequests() {
        val (ann, _, _) = newUser("Ann")
        val email = TestSupport.createVerifiedAccount()
        scenario = TestSupport.launchSignedIn(rule, email, unique("me"))
        val first = openFriends()
        // Kept so that, after the next user signs in, the test can check that this view model's
        // scope was cancelled.
        val earlier = friendsViewModel(first)

        val other = signOutAndIn(TestSupport.createVerifiedAccount())
        assertFalse(earlier.viewModelScope.isActive)
        // The invite code shown on screen comes from the new user's cloud document, so the test
        // waits until that document exists before reading it.
        rule.waitUntil(20_000) { ShadowLooper.idleMainLooper(); runCatching { cloud("users", other) }.isSuccess }
        waitFor("Your invite code: ${cloud("users", other)["inviteCode"]}")

        // The request reaches the first user while someone else is signed in. Signing back in must
        // then show it, together with a badge of 1.
        runBlocking { friends.sendRequest(ann, first) }
        signOutAndIn(email)
        waitFor("Ann wants to connect")
        rule.onNodeWithText("1", useUnmergedTree = true).assertExists()
    }

    @Test
    @Config(qualifiers = "w411dp-h1200dp")
    fun feedShowsFriendsEventsWithAllTodayAndFriendFilters() {
        val (ann, _, _) = newUser("Ann")
        val (bob, _, _) = newUser("Bob")
        val uid = signInToFriends()
        val yesterday = day.format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }.time)
        val feed = container.feedRepository
        runBlocking {
            for (other in listOf(ann, bob)) { friends.sendRequest(other, uid); friends.acceptRequest(uid, other) }
            feed.publishEvent(ann, "Ann", "", "Read", today, "DONE")
            feed.publishEvent(ann, "Ann", "", "Stretch", yesterday, "MISSED")
            feed.publishEvent(bob, "Bob", "", "Walk", today, "DONE")
            feed.publishEvent(uid, "Me", "", "Mine", today, "DONE")
            // The local copy is cleared so that anything on screen must have come from the refresh
            // fetching it.
            feed.clearLocal()
        }
        refresh()
        // Checks which of the four known rows are on screen, in this fixed order. Mine never
        // counts, because the expected lists leave out the user's own event.
        fun shown(vararg events: String) = rule.waitUntil(20_000) {
            ShadowLooper.idleMainLooper()
            listOf("Read · DONE", "Stretch · MISSED", "Walk · DONE", "Mine · DONE")
                .filter { rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() } == events.toList()
        }
        shown("Read · DONE", "Stretch · MISSED", "Walk · DONE")
        // Today drops Ann's event from yesterday.
        rule.onNodeWithText("Today").performClick()
        shown("Read · DONE", "Walk · DONE")
        // Selects Ann's entry, the node that carries both her name and the label. Her events from
        // both days are then shown.
        rule.onNode(hasText("Ann") and hasText("Active ranker")).performClick()
        shown("Read · DONE", "Stretch · MISSED")
        rule.onNodeWithText("All").performClick()
        shown("Read · DONE", "Stretch · MISSED", "Walk · DONE")
    }
}
