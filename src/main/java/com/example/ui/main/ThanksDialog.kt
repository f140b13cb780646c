/*
 * Builds an AlertDialog with a fixed title and text; its single Close button calls the same
 * onDismiss as a dismiss request, so both paths lead to one caller action.
 */
package com.example.ui.main

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * A short thank-you note. The caller stops showing it when onDismiss fires (Close or back).
 */
@Composable
fun ThanksDialog(onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } },
        title = { Text("Thank You") },
        text = { Text("Thank you for using the app and building your daily rituals with us.") }
    )
}
