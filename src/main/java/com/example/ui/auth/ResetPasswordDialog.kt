package com.example.ui.auth

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.PasswordVisualTransformation
import kotlinx.coroutines.launch

/**
 * Asks for a new password after the recovery link was opened; [onSubmit] sets it.
 */
@Composable
fun ResetPasswordDialog(onSubmit: suspend (String) -> AuthResult, onDismiss: () -> Unit) {
    var password by remember { mutableStateOf("") }
    var message by remember { mutableStateOf<String?>(null) }
    var done by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Set a new password") },
        text = {
            Column {
                if (!done) {
                    OutlinedTextField(
                        password, { password = it }, label = { Text("New password") }, singleLine = true,
                        visualTransformation = PasswordVisualTransformation()
                    )
                }
                message?.let { Text(it) }
            }
        },
        confirmButton = {
            if (done) {
                TextButton(onClick = onDismiss) { Text("OK") }
            } else {
                TextButton(onClick = {
                    scope.launch {
                        when (val res = onSubmit(password)) {
                            is AuthResult.Success -> {
                                done = true
                                message = "Password updated. Sign in with your new password."
                            }
                            is AuthResult.Error -> message = res.message
                        }
                    }
                }) { Text("Save password") }
            }
        },
        dismissButton = { if (!done) TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}
