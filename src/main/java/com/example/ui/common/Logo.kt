/*
 * Draws the app logo from the built-in CheckCircle vector, so it needs no image resource. Size and
 * placement come entirely from the caller's modifier.
 */
package com.example.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The app's mark: a plain check in a circle, in the theme's primary colour.
 */
@Composable
fun Logo(modifier: Modifier = Modifier) {
    // The content description gives screen readers the app name, so the icon is not treated as
    // decorative.
    Icon(imageVector = Icons.Default.CheckCircle, contentDescription = "Rutin", modifier = modifier, tint = MaterialTheme.colorScheme.primary)
}
