/*
 * Hosts the whole app in one Compose tree and picks a screen from three inputs: the onboarding
 * flag from preferences, the user id and verified flag from AuthViewModel, and a pending reset
 * link. handleLink parses incoming links both at creation and in onNewIntent. A link either stores
 * an invite code, starts email verification, or sets resetLink to show the reset screen. The main
 * screen's view models live in a per-uid store inside the activity-scoped SignInViewModels, and
 * are released when that sign-in's composition leaves for good.
 */
package com.example

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.example.data.worker.FriendRequestWorker
import com.example.di.AppContainer
import com.example.ui.auth.AuthViewModel
import com.example.ui.auth.GoogleAuthClient
import com.example.ui.auth.ResetPasswordScreen
import com.example.ui.auth.SignInScreen
import com.example.ui.auth.VerificationScreen
import com.example.ui.main.FocusViewModel
import com.example.ui.main.FriendsViewModel
import com.example.ui.main.JournalViewModel
import com.example.ui.main.MainScreen
import com.example.ui.main.ProfileViewModel
import com.example.ui.main.SettingsViewModel
import com.example.ui.onboarding.OnboardingScreen
import com.example.ui.theme.MyApplicationTheme
import com.example.ui.today.TodayViewModel
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch

/**
 * The start: onboarding, then sign-in, email verification and the main screen. Opens the app
 * links for email verification, password recovery and invites.
 */
class MainActivity : ComponentActivity() {
    private lateinit var container: AppContainer
    private lateinit var authViewModel: AuthViewModel
    /**
     * Created on first access and scoped to the activity's view model store, so it survives
     * configuration changes together with the per-user store inside it.
     */
    private val signInViewModels by lazy { ViewModelProvider(this)[SignInViewModels::class.java] }

    /** userId and secret of an opened recovery link, until the new password is set. */
    private var resetLink by mutableStateOf<Pair<String, String>?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        container = (application as RutinApplication).container
        // After a recreation ViewModelProvider returns the existing AuthViewModel, so the factory
        // is only asked to create one the first time.
        authViewModel = ViewModelProvider(
            this,
            AuthViewModel.Factory(
                GoogleAuthClient(this, container.appwriteAccount),
                container.userRepository,
                container.friendshipRepository,
                container.userPreferencesRepository,
                container.habitRepository,
                container.database
            )
        )[AuthViewModel::class.java]
        // KEEP leaves an already scheduled job untouched, so running this on every launch neither
        // duplicates it nor restarts its 15-minute period.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "friend_request_check",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<FriendRequestWorker>(15, TimeUnit.MINUTES).build()
        )
        // Handled before setContent so that a reset link opened at launch has already set
        // resetLink when the first frame is composed.
        handleLink(intent)
        // Read only from the launching intent; links delivered later through onNewIntent do not
        // change the start route.
        val initialRoute = intent.getStringExtra("route")

        setContent {
            MyApplicationTheme {
                Surface(Modifier.fillMaxSize()) {
                    // Null until the first preferences value arrives, which keeps the screen blank
                    // instead of flashing onboarding or sign-in.
                    val hasSeenOnboarding by container.userPreferencesRepository.hasSeenOnboarding
                        .collectAsStateWithLifecycle(initialValue = null)
                    val userId by authViewModel.userId.collectAsStateWithLifecycle()
                    val isEmailVerified by authViewModel.isEmailVerified.collectAsStateWithLifecycle()
                    // Delegated state can't be smart-cast, so these local copies let the branches
                    // below use uid and link as non-null.
                    val uid = userId
                    val link = resetLink
                    // Branch order is the precedence: loading, then a pending reset link even
                    // before onboarding or sign-in, then onboarding, sign-in, verification and
                    // finally the main screen. Example: a signed-out user who has seen onboarding
                    // opens a reset link and sees ResetPasswordScreen; onDone clears resetLink,
                    // which drops them back to SignInScreen.
                    when {
                        hasSeenOnboarding == null -> Unit
                        link != null -> ResetPasswordScreen(
                            onSubmit = { authViewModel.completePasswordReset(link.first, link.second, it) },
                            onDone = { resetLink = null }
                        )
                        hasSeenOnboarding == false -> OnboardingScreen(onFinish = {
                            lifecycleScope.launch { container.userPreferencesRepository.setHasSeenOnboarding(true) }
                        })
                        uid == null -> SignInScreen(authViewModel)
                        !isEmailVerified -> VerificationScreen(authViewModel)
                        else -> key(uid) {
                            // However the sign-in ends, its view models go with it.
                            DisposableEffect(uid) { onDispose { if (!isChangingConfigurations) signInViewModels.end(uid) } }
                            // Each view model comes from the current uid's store, so its factory
                            // runs only once per sign-in and captures the signed-in uid. isWide is
                            // true from 600dp, so a width of 840 counts as wide and 411 does not.
                            MainScreen(
                                todayViewModel = viewModel(uid, TodayViewModel.Factory(applicationContext, container.habitRepository, container.feedRepository, container.userPreferencesRepository, uid)),
                                journalViewModel = viewModel(uid, JournalViewModel.Factory(container.habitRepository, uid)),
                                friendsViewModel = viewModel(uid, FriendsViewModel.Factory(container.userPreferencesRepository, container.friendshipRepository, container.feedRepository, uid)),
                                profileViewModel = viewModel(uid, ProfileViewModel.Factory(container.userPreferencesRepository, container.userRepository, container.friendshipRepository, uid)),
                                focusViewModel = viewModel(uid, FocusViewModel.Factory(container.userPreferencesRepository)),
                                settingsViewModel = viewModel(uid, SettingsViewModel.Factory(container.userPreferencesRepository, container.habitRepository)),
                                isWide = LocalConfiguration.current.screenWidthDp >= 600,
                                onOpenSettings = {
                                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
                                },
                                onConfirm = authViewModel::signOut,
                                onSettingsAction = authViewModel::deleteAccount,
                                initialRoute = initialRoute
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Links delivered while the activity is already running get the same handling as at creation.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleLink(intent)
    }

    /**
     * https://app.example/?userId=..&secret=.. verifies the email, /reset-password?userId=..&secret=..
     * asks for a new password, and ?invite=CODE keeps the code for the next sign-in.
     */
    private fun handleLink(intent: Intent) {
        val uri = intent.data ?: return
        // The invite code is stored before the other checks. A link carrying only the invite still
        // keeps it, and one that also has userId and secret does both.
        uri.getQueryParameter("invite")?.let { code ->
            lifecycleScope.launch { container.userPreferencesRepository.setPendingInviteCode(code) }
        }
        // Both userId and secret are needed; if either is missing, the link does nothing beyond
        // storing the invite.
        val userId = uri.getQueryParameter("userId") ?: return
        val secret = uri.getQueryParameter("secret") ?: return
        // Only the exact path /reset-password asks for a new password; every other path with both
        // parameters is treated as email verification.
        if (uri.path == "/reset-password") {
            resetLink = userId to secret
        } else {
            lifecycleScope.launch { authViewModel.completeEmailVerification(userId, secret) }
        }
    }

    /** One view model per sign-in, so a new sign-in never reuses an earlier one's. */
    private inline fun <reified T : ViewModel> viewModel(uid: String, factory: ViewModelProvider.Factory): T =
        ViewModelProvider(signInViewModels.storeFor(uid), factory)[T::class.java]
}
