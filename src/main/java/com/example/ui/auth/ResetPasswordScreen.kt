/*
 * Collects a new password and submits it through the suspend onSubmit callback, launched in the
 * screen's own coroutine scope. Three remembered values drive the UI: the typed password, the last
 * message and a done flag. Before a success, the field, Save and Cancel are shown. A Success
 * result hides the field and leaves only the message and a Back to sign in button. An Error keeps
 * the form and shows its message.
 */
package com.example.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Asks for a new password after the recovery link was opened; [onSubmit] sets it, [onDone] leaves.
 */
@Composable
fun ResetPasswordScreen(onSubmit: suspend (String) -> AuthResult, onDone: () -> Unit) {
    // Plain remember keeps these values only while the composable stays in composition; they are
    // not saved across activity recreation.
    var password by remember { mutableStateOf("") }
    var message by remember { mutableStateOf<String?>(null) }
    var done by remember { mutableStateOf(false) }
    // Submissions run in this scope, so they are cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Set a new password", style = MaterialTheme.typography.headlineSmall)
        if (!done) {
            OutlinedTextField(
                password, { password = it }, label = { Text("New password") }, singleLine = true,
                visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth()
            )
        }
        message?.let { Text(it) }
        if (done) {
            Button(onClick = onDone, modifier = Modifier.fillMaxWidth()) { Text("Back to sign in") }
        } else {
            Button(
                onClick = {
                    scope.launch {
                        // No check happens here: the password is passed exactly as typed, even
                        // when it is empty.
                        when (val res = onSubmit(password)) {
                            is AuthResult.Success -> {
                                // Setting done replaces the field, Save and Cancel with the Back
                                // button on the next recomposition, and the success text
                                // overwrites any earlier error message.
                                done = true
                                message = "Password updated. Sign in with your new password."
                            }
                            is AuthResult.Error -> message = res.message
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth()
            ) { Text("Save password") }
            // Cancel and Back both call onDone, so the screen itself never navigates.
            TextButton(onClick = onDone) { Text("Cancel") }
        }
    }
}
