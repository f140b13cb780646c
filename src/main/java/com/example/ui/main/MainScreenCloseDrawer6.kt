/*
 * Suspends until the given Material 3 drawer finishes animating closed.
 */
package com.example.ui.main

import androidx.compose.material3.DrawerState

private suspend fun MainScreenCloseDrawer(drawerState: DrawerState) {
    drawerState.close()
}
