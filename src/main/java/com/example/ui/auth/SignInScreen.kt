/*
 * Builds the sign-in form from AuthViewModel flows and four saveable text fields. isSignUp, read
 * from startInSignUp, switches the whole layout. Sign-up adds the display name and username fields
 * and live username and email checks, while sign-in shows the password reset link and its
 * cooldown. Typed text stays in the screen and reaches the view model only through the buttons,
 * except that username and email are sent for checking on every change in sign-up mode. While
 * isSigningIn is true, both sign-in buttons are disabled and a spinner shows.
 */
package com.example.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * Email sign-in and sign-up (with display name and username), Google sign-in and the password
 * reset request.
 */
@Composable
fun SignInScreen(viewModel: AuthViewModel) {
    val isSignUp by viewModel.startInSignUp.collectAsStateWithLifecycle()
    val isSigningIn by viewModel.isSigningIn.collectAsStateWithLifecycle()
    val authError by viewModel.authError.collectAsStateWithLifecycle()
    val infoMessage by viewModel.infoMessage.collectAsStateWithLifecycle()
    val resetCooldownSeconds by viewModel.resetCooldownSeconds.collectAsStateWithLifecycle()
    val usernameState by viewModel.usernameState.collectAsStateWithLifecycle()
    val emailState by viewModel.emailState.collectAsStateWithLifecycle()
    // rememberSaveable keeps the typed values across configuration changes and process recreation.
    // Switching modes does not remove these values from composition, so a hidden display name or
    // username keeps its text.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var displayName by rememberSaveable { mutableStateOf("") }
    var username by rememberSaveable { mutableStateOf("") }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(if (isSignUp) "Create your account" else "Welcome back", style = MaterialTheme.typography.headlineMedium)
        if (isSignUp) {
            OutlinedTextField(
                displayName, { displayName = it },
                label = { Text("Display name") }, singleLine = true, modifier = Modifier.fillMaxWidth()
            )
            // Every keystroke calls checkUsername with the new text. The field is marked as an
            // error only for TAKEN, not for ERROR or CHECKING.
            OutlinedTextField(
                username, { username = it; viewModel.checkUsername(it) },
                label = { Text("Username") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                isError = usernameState == UsernameState.TAKEN,
                supportingText = usernameState?.let { state ->
                    {
                        Text(
                            when (state) {
                                UsernameState.CHECKING -> "Checking username..."
                                UsernameState.AVAILABLE -> "Username available"
                                UsernameState.TAKEN -> "Username taken"
                                UsernameState.ERROR -> "Could not check username"
                            }
                        )
                    }
                }
            )
        }
        // The email check runs only in sign-up mode; in sign-in mode typing just updates the text.
        // This screen never clears emailState, so it can still hold a result from an earlier
        // sign-up session.
        OutlinedTextField(
            email, { email = it; if (isSignUp) viewModel.checkEmail(it) },
            label = { Text("Email") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
            isError = isSignUp && (emailState == EmailState.TAKEN || emailState == EmailState.INVALID),
            supportingText = emailState?.takeIf { isSignUp }?.let { state ->
                {
                    Text(
                        when (state) {
                            EmailState.CHECKING -> "Checking email..."
                            EmailState.AVAILABLE -> "Email available"
                            EmailState.TAKEN -> "Email already registered"
                            EmailState.INVALID -> "Invalid email address"
                            EmailState.ERROR -> "Could not check email"
                        }
                    )
                }
            }
        )
        OutlinedTextField(
            password, { password = it },
            label = { Text("Password") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
            visualTransformation = PasswordVisualTransformation()
        )
        // The error and info lines are independent, so both can show at once.
        authError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        infoMessage?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        if (isSigningIn) CircularProgressIndicator()
        // One call serves both modes, and isSignUp tells the view model which one to perform.
        // displayName and username are passed even when signing in, holding whatever was typed
        // earlier or an empty string.
        Button(
            onClick = { viewModel.signInWithEmail(email, password, isSignUp, displayName, username) },
            enabled = !isSigningIn,
            modifier = Modifier.fillMaxWidth()
        ) { Text(if (isSignUp) "Sign up" else "Sign in") }
        // The Google button shares the isSigningIn gate with the email button, so neither can
        // start a second sign-in while one is flagged as running.
        OutlinedButton(onClick = viewModel::signIn, enabled = !isSigningIn, modifier = Modifier.fillMaxWidth()) {
            Text("Continue with Google")
        }
        if (!isSignUp) {
            // The reset request uses the email field's text as it stands, and the cooldown does
            // not disable this button.
            TextButton(onClick = { viewModel.resetPassword(email) }) { Text("Forgot password") }
            // At a cooldown of 42 the line reads "You can request another reset email in 42s"; at
            // 0 or below it is hidden.
            if (resetCooldownSeconds > 0) Text("You can request another reset email in ${resetCooldownSeconds}s")
        }
        // The click target is chosen during composition: openLogin in sign-up mode, openSignUp
        // otherwise. The layout flips once the view model changes startInSignUp.
        TextButton(onClick = if (isSignUp) viewModel::openLogin else viewModel::openSignUp) {
            Text(if (isSignUp) "I already have an account" else "Create an account")
        }
    }
}
