/*
 * Holds the sign-in screen's state in StateFlows and runs Google sign-in, email sign-in and
 * sign-up, password reset and email verification through authClient. Most actions launch a
 * coroutine in viewModelScope, clear the old error and info text, and on success pass to
 * onAuthSuccess, which records the uid, syncs the user document, sends any stored invite code and
 * starts a restore of cloud data. The username and email checks cancel the previous lookup job
 * before starting a delayed new one. Sign-out and account deletion clear userId at once and wipe
 * the local database on GlobalScope, which is not cancelled when the ViewModel is cleared.
 */
package com.example.ui.auth

import android.util.Log
import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.local.AppDatabase
import com.example.data.repository.FriendshipRepository
import com.example.data.repository.HabitRepository
import com.example.data.repository.UserPreferencesRepository
import com.example.data.repository.UserRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

/**
 * The nested Factory builds instances with the same six collaborators.
 */
class AuthViewModel(
    private val authClient: GoogleAuthClient,
    private val userRepository: UserRepository,
    private val friendshipRepository: FriendshipRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val habitRepository: HabitRepository,
    private val database: AppDatabase
) : ViewModel() {

    /**
     * Null means no signed-in user. It is set by init and onAuthSuccess and cleared by signOut and
     * deleteAccount.
     */
    private val _userId = MutableStateFlow<String?>(null)
    val userId: StateFlow<String?> = _userId.asStateFlow()

    /**
     * True while a sign-in, sign-up or reset request is awaited. The blank-input early returns
     * never set it.
     */
    private val _isSigningIn = MutableStateFlow(false)
    val isSigningIn: StateFlow<Boolean> = _isSigningIn.asStateFlow()

    private val _isEmailVerified = MutableStateFlow(false)
    val isEmailVerified: StateFlow<Boolean> = _isEmailVerified.asStateFlow()

    private val _authError = MutableStateFlow<String?>(null)
    val authError: StateFlow<String?> = _authError.asStateFlow()

    private val _infoMessage = MutableStateFlow<String?>(null)
    val infoMessage: StateFlow<String?> = _infoMessage.asStateFlow()

    /**
     * Counts down from 30 to 0 after a reset email is sent. A reset request is refused while it is
     * above 0.
     */
    private val _resetCooldownSeconds = MutableStateFlow(0)
    val resetCooldownSeconds: StateFlow<Int> = _resetCooldownSeconds.asStateFlow()

    /**
     * Picks which form the screen opens in. openSignUp and openLogin also clear both messages.
     */
    private val _startInSignUp = MutableStateFlow(false)
    val startInSignUp: StateFlow<Boolean> = _startInSignUp.asStateFlow()

    fun openSignUp() {
        _startInSignUp.value = true
        _authError.value = null
        _infoMessage.value = null
    }

    fun openLogin() {
        _startInSignUp.value = false
        _authError.value = null
        _infoMessage.value = null
    }

    private val _usernameState = MutableStateFlow<UsernameState?>(null)
    val usernameState: StateFlow<UsernameState?> = _usernameState.asStateFlow()
    /**
     * Keeps the pending lookup so the next call can cancel it.
     */
    private var checkUsernameJob: Job? = null

    private val _emailState = MutableStateFlow<EmailState?>(null)
    val emailState: StateFlow<EmailState?> = _emailState.asStateFlow()
    private var checkEmailJob: Job? = null

    fun checkUsername(username: String) {
        // Lowercases the input and drops every character outside a-z, 0-9, underscore and dot, so
        // "John Doe!" becomes "johndoe".
        val clean = username.lowercase().replace(Regex("[^a-z0-9_.]"), "")
        // The cancel runs before the blank check, so a stale lookup cannot overwrite the null
        // state set for empty input.
        checkUsernameJob?.cancel()
        if (clean.isBlank()) {
            _usernameState.value = null
            return
        }
        _usernameState.value = UsernameState.CHECKING
        checkUsernameJob = viewModelScope.launch {
            // Each new call cancels this job during the wait, so only input left unchanged for 500
            // ms reaches the repository.
            delay(500) // Debounce input
            try {
                // A null uid means no user holds the name, giving AVAILABLE. Any exception from
                // the lookup gives ERROR.
                val existingId = userRepository.findUidByUsername(clean)
                _usernameState.value = if (existingId == null) UsernameState.AVAILABLE else UsernameState.TAKEN
            } catch (e: Exception) {
                _usernameState.value = UsernameState.ERROR
            }
        }
    }

    fun checkEmail(email: String) {
        val clean = email.trim().lowercase()
        checkEmailJob?.cancel()
        if (clean.isBlank()) {
            _emailState.value = null
            return
        }
        // The format check runs before the lookup, so a malformed address gets INVALID at once
        // with no repository call.
        if (!Patterns.EMAIL_ADDRESS.matcher(clean).matches()) {
            _emailState.value = EmailState.INVALID
            return
        }
        _emailState.value = EmailState.CHECKING
        checkEmailJob = viewModelScope.launch {
            delay(500) // Debounce input
            try {
                val existingId = userRepository.findUidByEmail(clean)
                _emailState.value = if (existingId == null) EmailState.AVAILABLE else EmailState.TAKEN
            } catch (e: Exception) {
                _emailState.value = EmailState.ERROR
            }
        }
    }

    /**
     * Restores an existing session. If authClient returns a uid, the userId, verification flag and
     * local profile are set. This path skips onAuthSuccess, so no invite code is sent and no data
     * restore starts.
     */
    init {
        viewModelScope.launch {
            authClient.getSignedInUserSuspend()?.let { uid ->
                _userId.value = uid
                _isEmailVerified.value = authClient.isEmailVerifiedSuspend()
                userRepository.refreshLocalProfile(uid)
            }
        }
    }

    fun signIn() {
        viewModelScope.launch {
            _isSigningIn.value = true
            _authError.value = null
            _infoMessage.value = null
            // onAuthSuccess is awaited before isSigningIn is cleared, so the flag stays true
            // through the profile sync and invite handling.
            when (val res = authClient.signInWithGoogle()) {
                is AuthResult.Success -> onAuthSuccess(res.userId, res.displayName, res.email, res.photoUrl)
                is AuthResult.Error -> _authError.value = res.message
            }
            _isSigningIn.value = false
        }
    }

    fun signInWithEmail(email: String, pass: String, isSignUp: Boolean, displayName: String, username: String) {
        viewModelScope.launch {
            if (email.isBlank() || pass.isBlank()) {
                _authError.value = "Enter your email address and password."
                return@launch
            }
            _isSigningIn.value = true
            _authError.value = null
            _infoMessage.value = null
            // Only the email is trimmed. The password is passed exactly as typed.
            val res = if (isSignUp) {
                authClient.signUpWithEmail(email.trim(), pass, displayName)
            } else {
                authClient.signInWithEmail(email.trim(), pass)
            }
            when (res) {
                is AuthResult.Success -> onAuthSuccess(res.userId, res.displayName, res.email, res.photoUrl, username)
                is AuthResult.Error -> {
                    _authError.value = res.message
                    // An error text containing "already exists", "already registered" or "409"
                    // marks the email field TAKEN without another lookup.
                    if (res.message.contains("already exists", ignoreCase = true) || 
                        res.message.contains("already registered", ignoreCase = true) ||
                        res.message.contains("409", ignoreCase = true)
                    ) {
                        _emailState.value = EmailState.TAKEN
                    }
                }
            }
            _isSigningIn.value = false
        }
    }

    fun resetPassword(email: String) {
        viewModelScope.launch {
            _authError.value = null
            _infoMessage.value = null

            // The cooldown is checked before the email, so a request at 12 seconds left shows
            // "Please wait 12s before requesting another password reset email." even for a blank
            // address.
            if (_resetCooldownSeconds.value > 0) {
                _authError.value = "Please wait ${_resetCooldownSeconds.value}s before requesting another password reset email."
                return@launch
            }

            if (email.isBlank()) {
                _authError.value = "Enter your email address to reset password."
                return@launch
            }
            _isSigningIn.value = true
            val res = authClient.resetPassword(email.trim())
            when (res) {
                is AuthResult.Success -> {
                    _infoMessage.value = "Password reset email sent. Check your inbox."
                    // The countdown starts only after a successful send. A failed send can be
                    // retried at once.
                    startResetCooldown()
                }
                is AuthResult.Error -> _authError.value = res.message
            }
            _isSigningIn.value = false
        }
    }

    /**
     * Sets the value to 30, lowers it by one each second, and reaches 0 about 30 seconds later.
     */
    fun startResetCooldown() {
        viewModelScope.launch {
            for (i in 30 downTo 1) {
                _resetCooldownSeconds.value = i
                delay(1000)
            }
            _resetCooldownSeconds.value = 0
        }
    }

    /**
     * Steps run in order: uid, verification flag, user document, invite code, then the restore. A
     * blank username is passed as a null preferredUsername.
     */
    suspend fun onAuthSuccess(uid: String, name: String, email: String, photo: String = "", username: String = "") {
        _userId.value = uid
        _isEmailVerified.value = authClient.isEmailVerifiedSuspend()
        runCatching {
            userRepository.ensureUserDocument(
                uid = uid, 
                displayName = name, 
                email = email, 
                photoUrl = photo,
                preferredUsername = username.ifBlank { null }
            )
        }.onFailure { error ->
            // A failed profile sync is logged and does not abort sign-in.
            Log.e("AuthViewModel", "User profile sync warning", error)
        }
        // firstOrNull reads only the value stored now and does not wait for later updates.
        val pending = userPreferencesRepository.pendingInviteCode.firstOrNull()
        if (!pending.isNullOrBlank()) {
            // The code is cleared once the request is tried; a send that throws is logged and does
            // not abort sign-in.
            runCatching { friendshipRepository.sendRequestByInviteCode(uid, pending) }
                .onFailure { Log.e("AuthViewModel", "Invite code request failed", it) }
            // The stored code is cleared whether the send worked or not.
            userPreferencesRepository.setPendingInviteCode(null)
        }
        
        // Restore cloud data locally; failures are ignored.
        viewModelScope.launch {
            try {
                habitRepository.restoreUserData(uid)
            } catch (e: Exception) {
            }
        }
    }

    fun checkEmailVerified() {
        viewModelScope.launch {
            // reloadUser is awaited first, so the flag is read from the reloaded user.
            authClient.reloadUser()
            _isEmailVerified.value = authClient.isEmailVerifiedSuspend()
        }
    }

    fun resendVerificationEmail() {
        viewModelScope.launch {
            authClient.resendVerificationEmail()
            // The message is set as soon as the resend call returns.
            _infoMessage.value = "Verification email sent. Check your inbox."
        }
    }

    /**
     * userId is cleared at once, while the table wipe runs later on an IO thread.
     */
    fun signOut() {
        authClient.signOut()
        _userId.value = null
        GlobalScope.launch(Dispatchers.IO) {
            database.clearAllTables()
        }
    }

    fun deleteAccount() {
        // Does nothing when no user is signed in. The uid is captured before userId is cleared,
        // because the background job still needs it.
        val uid = _userId.value ?: return
        _userId.value = null
        GlobalScope.launch(Dispatchers.IO) {
            // Local tables are wiped before the account deletion is requested.
            database.clearAllTables()
            userRepository.deleteAccount(uid)
        }
    }

    /**
     * Passes the request straight to authClient and changes no state.
     */
    suspend fun completePasswordReset(userId: String, secret: String, newPassword: String): AuthResult {
        return authClient.updatePassword(userId, secret, newPassword)
    }

    /**
     * Sets the flag only on true. A false result leaves the current value as it was.
     */
    suspend fun completeEmailVerification(userId: String, secret: String): Boolean {
        val res = authClient.completeEmailVerification(userId, secret)
        if (res) {
            _isEmailVerified.value = true
        }
        return res
    }

    class Factory(
        private val authClient: GoogleAuthClient,
        private val userRepository: UserRepository,
        private val friendshipRepository: FriendshipRepository,
        private val userPreferencesRepository: UserPreferencesRepository,
        private val habitRepository: HabitRepository,
        private val database: AppDatabase
    ) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked because the factory returns an AuthViewModel for whatever class is
         * requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            AuthViewModel(authClient, userRepository, friendshipRepository, userPreferencesRepository, habitRepository, database) as T
    }
}
