/*
 * Suspends until the given Material 3 drawer finishes animating open.
 */
package com.example.ui.main

import androidx.compose.material3.DrawerState

private suspend fun MainScreenOpenDrawer(drawerState: DrawerState) {
    drawerState.open()
}
