/*
 * Holds three pieces of composable UI as lambda values in an object, so each is built once and
 * reused wherever it is invoked: an unread-mail icon, a row hinting at the spam folder, and the
 * icon-plus-label content for a sign-out button. The sign-out lambda has a RowScope receiver, so
 * it can only be called inside a Row-based slot such as a button's content. Colors and type styles
 * are read from MaterialTheme when the lambda runs, so they follow the theme in effect at the call
 * site.
 */
package com.example.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.MarkEmailUnread
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Shared composable content used by the verification screen. */
object `ComposableSingletons$VerificationScreenKt` {

    // Unread-mail icon shown at the top of the screen
    internal val mailIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.MarkEmailUnread,
            contentDescription = null,
            modifier = Modifier.padding(28.dp),
            tint = MaterialTheme.colorScheme.onPrimaryContainer
        )
    }

    // Hint row pointing the user to the spam folder
    internal val spamHint: @Composable () -> Unit = {
        Row(
            Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The null content description marks the icon as decorative for accessibility. The
            // trailing unnamed color is the tint; Kotlin accepts it because the named modifier
            // sits in its own third position.
            Icon(
                Icons.Default.Info, null,
                modifier = Modifier.size(20.dp),
                MaterialTheme.colorScheme.onSurfaceVariant
            )
            // With Arrangement.Start the children pack to the left, so this 10dp spacer is the
            // only gap between icon and text.
            Spacer(Modifier.width(10.dp))
            // Uses the same onSurfaceVariant color as the icon so the hint reads as one muted
            // unit.
            Text(
                "If you don't see the email, check your Spam/Junk folder.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }

    // Content of the sign-out button
    internal val signOutButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Logout,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = "Sign in with a different account")
    }
}
