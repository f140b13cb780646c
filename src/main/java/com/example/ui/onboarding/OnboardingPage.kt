/*
 * Holds one onboarding page's content: an optional icon, a title, a description, and an isCta flag
 * that defaults to false.
 */
package com.example.ui.onboarding

import androidx.compose.ui.graphics.vector.ImageVector

data class OnboardingPage(
    val icon: ImageVector?,
    val title: String,
    val description: String,
    val isCta: Boolean = false
)
