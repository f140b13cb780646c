package com.example

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import com.example.TestSupport.PASSWORD
import com.example.TestSupport.unique
import com.example.data.appwrite.AppwriteIds
import com.example.ui.auth.AuthViewModel
import io.appwrite.Client
import io.appwrite.StandInServer
import io.appwrite.services.Databases
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/** Start and account (jobs 1 to 9), run from MainActivity against the Appwrite stand-in. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h2400dp")
class StartAndAccountTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private val db = Databases(Client(TestSupport.app))

    private fun start(seenOnboarding: Boolean = true) {
        TestSupport.freshStart(seenOnboarding)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // The first screen shows once the stored preferences are read, off the main thread.
        waitText(if (seenOnboarding) "Welcome back" else "Build daily rituals")
    }

    /** Ends the activity, so no write of its scopes stays queued for the next test's main looper. */
    @After
    fun tearDown() {
        if (::scenario.isInitialized) scenario.close()
    }

    private fun uid(): String? {
        var uid: String? = null
        scenario.onActivity { uid = ViewModelProvider(it)[AuthViewModel::class.java].userId.value }
        return uid
    }

    private fun waitFor(matcher: SemanticsMatcher) =
        rule.waitUntil(30_000) { ShadowLooper.idleMainLooper(); rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /** Waits for a condition outside Compose, running the main looper between checks. */
    private fun waitUntil(condition: () -> Boolean) = rule.waitUntil(30_000) { rule.waitForIdle(); condition() }

    private fun waitText(text: String, substring: Boolean = false) = waitFor(hasText(text, substring))

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    private fun type(label: String, value: String) = rule.onNodeWithText(label).performTextReplacement(value)

    /** Runs the main looper past the 500 ms debounce of the live checks. */
    private fun passDebounce() {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        rule.waitForIdle()
    }

    private fun openLink(link: Uri) = scenario.onActivity {
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, link))
    }

    private fun signIn(email: String, password: String = PASSWORD) {
        type("Email", email)
        type("Password", password)
        click("Sign in")
    }

    private fun signUp(email: String, username: String) {
        click("Create an account")
        type("Display name", "New User")
        type("Username", username)
        type("Email", email)
        type("Password", PASSWORD)
        click("Sign up")
        waitText("Verify your email")
    }

    private fun openDrawerItem(label: String) {
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNode(hasText(label) and hasClickAction()).performClick()
    }

    private fun exists(collection: String, id: String) =
        runCatching { runBlocking { db.getDocument("rutin_db", collection, id) } }.isSuccess

    @Test
    fun job1_firstStartShowsOnboardingThenSignIn() {
        start(seenOnboarding = false)
        waitText("Build daily rituals")
        click("Next")
        waitText("Grow with friends")
        click("Next")
        click("Next")
        waitText("Ready to start?")
        click("Get started")
        waitText("Welcome back")
        scenario.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitText("Welcome back")
    }

    @Test
    fun job2_signUpWithLiveChecksAndErrors() {
        start()
        val taken = TestSupport.createVerifiedAccount()
        val email = unique("new") + "@mail.example"
        val username = unique("name")
        click("Create an account")
        click("Sign up")
        waitText("Enter your email address and password.")
        type("Display name", "New User")
        type("Username", username)
        type("Email", email)
        passDebounce()
        waitText("Username available")
        waitText("Email available")
        type("Password", "short")
        click("Sign up")
        waitText("Password must be at least 8 characters long.")
        type("Email", taken)
        type("Password", PASSWORD)
        click("Sign up")
        waitText("An account with this email address already exists. Please log in instead.")
        type("Email", email)
        click("Sign up")
        waitText("Verify your email")
        val uid = uid()!!
        waitUntil { exists("usernames", username) }
        val user = runBlocking { db.getDocument("rutin_db", "users", uid) }.data
        assertEquals(username, user["username"])
        assertTrue(exists("inviteCodes", user["inviteCode"].toString()))
    }

    @Test
    fun job3_verifyEmailByLink() {
        start()
        signUp(unique("verify") + "@mail.example", unique("v"))
        click("Resend email")
        waitText("Verification email sent. Check your inbox.")
        click("I've verified")
        rule.waitForIdle()
        waitText("Verify your email")
        click("Sign in with a different account")
        waitText("Continue with Google")
    }

    @Test
    fun job3_verificationLinkOpensTheRituals() {
        start()
        signUp(unique("link") + "@mail.example", unique("l"))
        waitUntil { ShadowLog.getLogsForTag(StandInServer.TAG).isNotEmpty() }
        openLink(TestSupport.lastEmailedLink())
        waitText("Wake up at 4:30 AM")
    }

    @Test
    fun job4_signInWithEmailAndPassword() {
        start()
        val email = TestSupport.createVerifiedAccount()
        signIn(email, "wrongpassword")
        waitText("Invalid email or password. Please check your credentials.")
        signIn(unique("nobody") + "@mail.example")
        waitText("Invalid email or password. Please check your credentials.")
        signIn(email)
        waitText("Rituals")
    }

    @Test
    fun job5_googleSignIn() {
        start()
        click("Continue with Google")
        waitText("Rituals")
    }

    @Test
    fun job6_passwordReset() {
        start()
        val email = TestSupport.createVerifiedAccount()
        type("Email", email)
        click("Forgot password")
        waitText("Password reset email sent. Check your inbox.")
        val link = TestSupport.lastEmailedLink()
        click("Forgot password")
        waitText("Please wait", substring = true)
        openLink(link)
        waitText("Set a new password")
        type("New password", "newpassword1")
        click("Save password")
        waitText("Password updated. Sign in with your new password.")
        click("Back to sign in")
        signIn(email, "newpassword1")
        waitText("Rituals")
    }

    @Test
    fun job7_signOutAndDeleteAccount() {
        start()
        val email = TestSupport.createVerifiedAccount()
        signIn(email)
        waitText("Rituals")
        openDrawerItem("Details")
        click("Standard Sign Out")
        waitText("Welcome back")
        signIn(email)
        waitText("Rituals")
        val uid = uid()!!
        waitUntil { exists("users", uid) }
        openDrawerItem("Settings")
        click("Delete account")
        waitText("Welcome back")
        waitUntil { !exists("users", uid) }
    }

    @Test
    fun job8_inviteLinkBeforeSignInSendsARequest() {
        start()
        val inviter = unique("inviter")
        val code = unique("CODE")
        runBlocking {
            db.createDocument("rutin_db", "users", inviter, mapOf("displayName" to "Inviter", "username" to inviter))
            db.createDocument("rutin_db", "inviteCodes", code, mapOf("uid" to inviter))
        }
        openLink(Uri.parse("https://app.example/?invite=$code"))
        val preferences = TestSupport.app.container.userPreferencesRepository
        waitUntil { runBlocking { preferences.pendingInviteCode.first() } == code }
        signIn(TestSupport.createVerifiedAccount())
        waitText("Rituals")
        val uid = uid()!!
        waitUntil { exists("friendships", AppwriteIds.friendshipId(uid, inviter)) }
        waitUntil { runBlocking { preferences.pendingInviteCode.first() } == null }
    }

    @Test
    fun job9_restoreAtSignIn() {
        start()
        val email = TestSupport.createVerifiedAccount()
        signIn(email)
        waitText("Wake up at 4:30 AM")
        val uid = uid()!!
        runBlocking {
            db.createDocument("rutin_db", "habits", unique("h"), mapOf("title" to "Stretch", "category" to "physical", "isCore" to false, "isActive" to true, "sortOrder" to 15, "ownerId" to uid))
        }
        openDrawerItem("Details")
        click("Standard Sign Out")
        waitText("Welcome back")
        signIn(email)
        waitText("Stretch")
    }
}
