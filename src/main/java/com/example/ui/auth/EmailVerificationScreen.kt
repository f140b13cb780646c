/*
 * Renders the email verification step from AuthViewModel state. The only value it observes is
 * infoMessage. Every button forwards straight to a view model method: re-check verification,
 * resend the email, or sign out. The screen therefore holds no state of its own and changes only
 * when the view model publishes a new message.
 */
package com.example.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * Shown while the signed-in account's email is not verified.
 */
@Composable
fun VerificationScreen(viewModel: AuthViewModel) {
    // Collection follows the lifecycle, so it pauses while the screen is not at least started.
    val infoMessage by viewModel.infoMessage.collectAsStateWithLifecycle()
    // Children are spaced 16dp apart and the group is centred vertically, so the short content
    // sits in the middle of the screen.
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Surface(shape = CircleShape, color = MaterialTheme.colorScheme.primaryContainer) {
            `ComposableSingletons$VerificationScreenKt`.mailIcon()
        }
        Text("Verify your email", style = MaterialTheme.typography.headlineSmall)
        Text(
            "We sent a verification link to your email address. Open it, then come back here.",
            textAlign = TextAlign.Center
        )
        // This screen re-checks verification only when this button is pressed; nothing here polls
        // for it.
        Button(onClick = viewModel::checkEmailVerified, modifier = Modifier.fillMaxWidth()) { Text("I've verified") }
        OutlinedButton(onClick = viewModel::resendVerificationEmail, modifier = Modifier.fillMaxWidth()) {
            Text("Resend email")
        }
        // While infoMessage is null the message line is left out entirely, not shown blank.
        infoMessage?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        Surface(shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.surfaceVariant) {
            `ComposableSingletons$VerificationScreenKt`.spamHint()
        }
        // Sign-out is offered here as well, so the user can leave the unverified account from this
        // screen.
        TextButton(onClick = viewModel::signOut, content = `ComposableSingletons$VerificationScreenKt`.signOutButtonContent)
    }
}
