/*
 * Walks through a fixed list of introductory pages, one per screen. A single button either
 * advances the page index or, on the call-to-action page, hands control back to the caller through
 * onFinish.
 */
package com.example.ui.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Only the last page sets isCta, which keeps index++ in range: from index 2 it reaches 3, and page
 * 3 calls onFinish instead of advancing.
 */
private val pages = listOf(
    OnboardingPage(Icons.Filled.WbSunny, "Build daily rituals", "Track your morning, daytime and evening habits in one place."),
    OnboardingPage(Icons.Filled.Group, "Grow with friends", "Follow friends, see their progress and cheer each other on."),
    OnboardingPage(Icons.Filled.Timer, "Stay focused", "Use the focus timer and the journal to see how your days add up."),
    OnboardingPage(null, "Ready to start?", "Create your account and begin your first ritual today.", isCta = true)
)

/**
 * One page at a time with Next; the last page's button calls [onFinish].
 */
@Composable
fun OnboardingScreen(onFinish: () -> Unit) {
    // rememberSaveable restores the index after rotation or process recreation, so the user stays
    // on the same page.
    var index by rememberSaveable { mutableIntStateOf(0) }
    val page = pages[index]
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The last page has no icon, so nothing is drawn above its title.
        page.icon?.let { Icon(it, null, Modifier.size(96.dp), tint = MaterialTheme.colorScheme.primary) }
        Text(page.title, style = MaterialTheme.typography.headlineMedium, textAlign = TextAlign.Center)
        Text(page.description, textAlign = TextAlign.Center)
        // Calling onFinish leaves the index on the last page; the caller decides what replaces
        // this screen.
        Button(onClick = { if (page.isCta) onFinish() else index++ }, modifier = Modifier.fillMaxWidth()) {
            Text(if (page.isCta) "Get started" else "Next")
        }
    }
}
