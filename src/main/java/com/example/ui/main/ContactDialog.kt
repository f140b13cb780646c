/*
 * Shows a modal contact dialog with a heading, a short message and three full-width actions: two
 * hand a link to other apps through implicit intents, and one closes. The dialog keeps no
 * visibility state of its own. Every way of closing it goes through the caller's onDismiss, so the
 * caller shows or hides it by whether it keeps calling ContactDialog. The click handlers are
 * remembered per Context, and launch failures are swallowed rather than reported.
 */
package com.example.ui.main

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

@Composable
fun ContactDialog(onDismiss: () -> Unit) {
    // Read here during composition because a composition local cannot be read inside the click
    // lambdas; they capture this value instead.
    val context = LocalContext.current
    // Back press and taps outside trigger onDismissRequest by default, but Dialog does not hide
    // itself; the caller must stop composing it.
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 8.dp
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "Contact Us",
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold
                )
                
                Spacer(Modifier.height(16.dp))
                
                Text(
                    text = "If you find any bug or error, or have any suggestions, feel free to reach out!",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
                
                Spacer(Modifier.height(24.dp))
                
                // Facebook Button
                val onFacebookClick = remember(context) {
                    {
                        // The remembered lambda is rebuilt only when context changes. If no
                        // installed app can handle the intent, startActivity throws
                        // ActivityNotFoundException, and the catch turns the tap into a no-op
                        // instead of a crash.
                        try {
                            // ACTION_VIEW with an https URI lets the system route it to a browser
                            // or to an app registered for that link.
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.profile/"))
                            context.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            // Ignore
                        }
                    }
                }
                Button(
                    onClick = onFacebookClick,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Text("Facebook")
                }
                
                Spacer(Modifier.height(12.dp))
                
                // Email Button
                val onEmailClick = remember(context) {
                    {
                        try {
                            // ACTION_SENDTO with a mailto: URI resolves only to apps handling that
                            // scheme, with the address filled in as recipient.
                            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example"))
                            // The dialog is not dismissed after a successful launch, so it is
                            // still showing when the user returns.
                            context.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            // Ignore
                        }
                    }
                }
                FilledTonalButton(
                    onClick = onEmailClick,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Text("Email")
                }
                
                Spacer(Modifier.height(24.dp))
                
                // Reuses the same onDismiss as the Dialog's own dismiss request, so all close
                // paths behave alike.
                TextButton(
                    onClick = onDismiss
                ) {
                    Text("Close")
                }
            }
        }
    }
}
