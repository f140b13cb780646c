/*
 * Shared helpers that give the tests unique names, reset the stored preferences, create verified
 * accounts and sign in. createVerifiedAccount talks to the Appwrite Account service directly, not
 * through the app. It reads the verification link from the last log line that StandInServer wrote
 * under its tag, so the verification request must come just before lastEmailedLink. A test
 * typically calls freshStart first, then creates an account, then launches MainActivity and signs
 * in through the same AuthViewModel the screens use.
 */
package com.example

import android.net.Uri
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.data.repository.dataStore
import com.example.ui.auth.AuthViewModel
import io.appwrite.Client
import io.appwrite.ID
import io.appwrite.StandInServer
import io.appwrite.services.Account
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/**
 * Shared steps of the tests. The Appwrite stand-in and the app's one DataStore live for the whole test
 * process, so every test uses its own emails and usernames ([unique]) and starts with [freshStart].
 */
object TestSupport {
    const val PASSWORD = "password123"
    /**
     * Appended after the time digits so that two calls landing on the same nanoTime remainder
     * still give different strings.
     */
    private var counter = 0

    val app: RutinApplication get() = ApplicationProvider.getApplicationContext()

    /**
     * Example: prefix "user", nanoTime 123456789012 and counter 0 give 123456789012 % 100_000_000
     * = 56789012, so the result is "user567890120".
     */
    fun unique(prefix: String): String = "$prefix${System.nanoTime() % 100_000_000}${counter++}"

    /** Clears the stored preferences; with [seenOnboarding] the next start goes past onboarding. */
    fun freshStart(seenOnboarding: Boolean = true) = runBlocking {
        // The clear must come first, because it would also wipe the onboarding flag set on the
        // next line.
        app.dataStore.edit { it.clear() }
        if (seenOnboarding) app.container.userPreferencesRepository.setHasSeenOnboarding(true)
    }

    /** The last link the stand-in "emailed" (verification or recovery) as a Uri. */
    fun lastEmailedLink(): Uri =
        Uri.parse(ShadowLog.getLogsForTag(StandInServer.TAG).last().msg.substringAfter(": "))

    /** Creates an account on the stand-in with its email verified, signed out again; returns its email. */
    fun createVerifiedAccount(name: String = "Test User", email: String = unique("user") + "@mail.example"): String =
        runBlocking {
            val account = Account(Client(app))
            account.create(ID.unique(), email, PASSWORD, name)
            account.createEmailPasswordSession(email, PASSWORD)
            account.createVerification("https://app.example/")
            val link = lastEmailedLink()
            account.updateVerification(link.getQueryParameter("userId")!!, link.getQueryParameter("secret")!!)
            // Ends the session just opened, so the account exists and is verified but the test's
            // later sign-in starts from no session.
            account.deleteSession("current")
            email
        }

    /** Starts MainActivity and signs in. */
    fun launchSignedIn(rule: ComposeTestRule, email: String, username: String = ""): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also {
            rule.waitForIdle()
            signIn(rule, it, email, username)
        }

    /** Signs in through MainActivity's AuthViewModel, as the sign-in screen does. */
    fun signIn(rule: ComposeTestRule, scenario: ActivityScenario<MainActivity>, email: String, username: String = "") {
        lateinit var auth: AuthViewModel
        // ViewModelProvider on the activity returns the AuthViewModel instance the activity's own
        // screens share, so the sign-in state the UI sees is the one awaited here.
        scenario.onActivity { auth = ViewModelProvider(it)[AuthViewModel::class.java] }
        auth.signInWithEmail(email, PASSWORD, false, "", username)
        rule.waitUntil(10_000) {
            // The main looper is idled on every check so that work posted to it can finish.
            // Sign-in counts as done only when a userId is set and isSigningIn has gone back to
            // false.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            auth.userId.value != null && !auth.isSigningIn.value
        }
        rule.waitForIdle()
    }
}
