/*
 * Builds fixed light and dark Material 3 color schemes from the ColorKt palette and supplies a
 * composable that picks one and wraps content in MaterialTheme. Wallpaper-based dynamic colors are
 * used only when dynamicColor is true and the device runs Android 12 or later. Otherwise
 * darkTheme, which defaults to the system setting, chooses between the two fixed schemes.
 */
package com.example.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Each palette color is read from a ColorKt member, converted with toULong(), and passed to
 * Color's ULong constructor.
 */
private val mossDone = Color(ColorKt.MossDone.toULong())
private val goldAccent = Color(ColorKt.GoldAccent.toULong())
private val paperBackground = Color(ColorKt.PaperBackground.toULong())
private val inkText = Color(ColorKt.InkText.toULong())
private val undoneNeutral = Color(ColorKt.UndoneNeutral.toULong())
private val clayMissed = Color(ColorKt.ClayMissed.toULong())
private val mossDark = Color(ColorKt.MossDark.toULong())
private val paperDark = Color(ColorKt.PaperDark.toULong())
private val goldDark = Color(ColorKt.GoldDark.toULong())
private val surfaceRaisedDark = Color(ColorKt.SurfaceRaisedDark.toULong())
private val inkDark = Color(ColorKt.InkDark.toULong())
private val undoneDark = Color(ColorKt.UndoneDark.toULong())
private val inkMutedDark = Color(ColorKt.InkMutedDark.toULong())
private val clayDark = Color(ColorKt.ClayDark.toULong())
/**
 * Default Material 3 type scale, shared by the fixed and the dynamic schemes.
 */
private val typography = Typography()

/**
 * Background and surface share one paper color, and onSurfaceVariant is the ink color at 70%
 * alpha.
 */
val LightColorScheme = lightColorScheme(
    primary = mossDone,
    onPrimary = androidx.compose.ui.graphics.Color.White,
    secondary = goldAccent,
    onSecondary = androidx.compose.ui.graphics.Color.White,
    background = paperBackground,
    surface = paperBackground,
    onBackground = inkText,
    onSurface = inkText,
    surfaceVariant = undoneNeutral,
    onSurfaceVariant = inkText.copy(alpha = 0.7f),
    error = clayMissed,
    onError = androidx.compose.ui.graphics.Color.White
)

/**
 * Only this scheme sets surfaceContainer. onPrimary, onSecondary and onError all reuse paperDark.
 */
val DarkColorScheme = darkColorScheme(
    primary = mossDark,
    onPrimary = paperDark,
    secondary = goldDark,
    onSecondary = paperDark,
    background = paperDark,
    surface = paperDark,
    surfaceContainer = surfaceRaisedDark,
    onBackground = inkDark,
    onSurface = inkDark,
    surfaceVariant = undoneDark,
    onSurfaceVariant = inkMutedDark,
    error = clayDark,
    onError = paperDark
)

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // For example, dynamicColor true with darkTheme true on API 30 skips the first branch and gets
    // DarkColorScheme.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // LocalContext is read only in this branch, because the dynamic scheme builders need a
            // Context.
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = typography,
        content = content
    )
}
