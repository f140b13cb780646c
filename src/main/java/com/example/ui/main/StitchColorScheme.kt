/*
 * Holds named, fixed Color constants that code reads directly instead of through the Material
 * theme, plus a Manrope FontFamily loaded from the app's font resource.
 */
package com.example.ui.main

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.example.R

/**
 * Fixed colours of the friends list items, in the moss and paper tones of the app theme.
 */
object StitchColorScheme {
    val Primary = Color(0xFF4B6B4E)
    val OnPrimary = Color.White
    val PrimaryContainer = Color(0xFFCDE6C9)
    val OnPrimaryContainer = Color(0xFF0A2010)
    val OnSurface = Color(0xFF2B2620)
    val OnSurfaceVariant = Color(0xFF5E574D)
    val OutlineVariant = Color(0xFFCFC6B8)
    val SurfaceContainerLow = Color(0xFFF9F6F0)
    val SurfaceContainerHigh = Color(0xFFEDE7DC)
}

val Manrope = FontFamily(Font(R.font.manrope))
