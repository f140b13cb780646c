/*
 * Pairs each main tab with a Material icon and its visible label; declaration order sets each
 * entry's ordinal and the order in which entries are listed.
 */
package com.example.ui.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Timer
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The main tabs, in the order the bottom bar and the rail show them.
 */
enum class MainRoute(val icon: ImageVector, val label: String) {
    Rituals(Icons.Filled.CheckCircle, "Rituals"),
    Journal(Icons.Filled.CalendarMonth, "Journal"),
    Friends(Icons.Filled.People, "Friends"),
    Focus(Icons.Filled.Timer, "Focus")
}
