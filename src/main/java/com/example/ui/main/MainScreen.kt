/*
 * Hosts the app's main tabbed area and chooses which tab, full-screen page or dialog is on screen
 * from a few saveable flags and the current route. Profile and Settings take over the whole screen
 * and skip the drawer and tabs. Thanks, Contact and the confirm dialog draw over the tabs instead.
 * The drawer, the bottom bar (portrait) and the rail (landscape) only change these flags or the
 * route, and the back handler clears them in a fixed priority order. The friend-request list from
 * the friends view model drives a count badge on the Friends tab.
 */
package com.example.ui.main

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContactMail
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Divider
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.today.TodayScreen
import com.example.ui.today.TodayViewModel
import kotlinx.coroutines.launch

/**
 * Root scaffold with a bottom bar (or a navigation rail in landscape) over all main routes,
 * plus a side drawer. The start route comes from [initialRoute] and defaults to Rituals.
 */
@Composable
fun MainScreen(
    todayViewModel: TodayViewModel,
    journalViewModel: JournalViewModel,
    friendsViewModel: FriendsViewModel,
    profileViewModel: ProfileViewModel,
    focusViewModel: FocusViewModel,
    settingsViewModel: SettingsViewModel,
    isWide: Boolean,
    onOpenSettings: () -> Unit,
    onConfirm: () -> Unit,
    onSettingsAction: () -> Unit,
    initialRoute: String? = null,
    modifier: Modifier = Modifier
) {
    // Keyed on initialRoute, so a different argument recomputes the start route; matching ignores
    // case, e.g. "journal" gives Journal, while null or an unknown name gives Rituals.
    val startRoute = remember(initialRoute) {
        MainRoute.entries.find { it.name.equals(initialRoute, ignoreCase = true) } ?: MainRoute.Rituals
    }
    // Unkeyed rememberSaveable reads startRoute only on first composition and keeps the chosen tab
    // across rotation and process recreation; a later change to initialRoute moves startRoute (and
    // so the back target) but not the tab on screen.
    var currentRoute by rememberSaveable { mutableStateOf(startRoute) }
    // Remembered once so the same snackbar host outlives recompositions; nothing in this function
    // posts to it.
    val snackbarHostState = remember { SnackbarHostState() }
    // Opened by the screens' menu callback and closed by each drawer item and by back; open and
    // close are suspending, hence the coroutine scope below.
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    val scope = rememberCoroutineScope()

    // Each flag is saveable so an open page or dialog survives rotation; the drawer items set them
    // and the back handler or the pages' close callbacks clear them.
    var showProfile by rememberSaveable { mutableStateOf(false) }
    var showSettings by rememberSaveable { mutableStateOf(false) }
    var showThanks by rememberSaveable { mutableStateOf(false) }
    var showContact by rememberSaveable { mutableStateOf(false) }
    var showConfirm by rememberSaveable { mutableStateOf(false) }

    // Reading the configuration here recomposes on rotation, which switches between the bottom bar
    // and the rail.
    val configuration = LocalConfiguration.current
    val isLandscape =
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Collection pauses while the lifecycle is below STARTED; the list size is the badge number,
    // e.g. three pending requests show "3", and an empty list shows no badge.
    val pendingRequests by friendsViewModel.requests.collectAsStateWithLifecycle()
    val hasPendingRequests = pendingRequests.isNotEmpty()

    // The enabled condition lists the same cases as the when below, so back is only intercepted
    // when there is something to undo; on the start tab with nothing open it is disabled and the
    // system back goes through.
    BackHandler(enabled = currentRoute != startRoute || showProfile || showSettings || showThanks || showContact || drawerState.isOpen) {
        // Checked in priority order and only the first match is undone per press, e.g. with the
        // drawer open on the Journal tab, one press closes the drawer and a second returns to the
        // start tab.
        when {
            showProfile -> showProfile = false
            showSettings -> showSettings = false
            showThanks -> showThanks = false
            showContact -> showContact = false
            drawerState.isOpen -> scope.launch { drawerState.close() }
            currentRoute != startRoute -> currentRoute = startRoute
        }
    }

    // The early return drops the drawer, scaffold and tabs from composition, so the profile page
    // fills the screen; it wins over Settings if both flags are set.
    if (showProfile) {
        ProfileScreen(profileViewModel, { showProfile = false }, isWide, onOpenSettings)
        return
    }
    // Same full-screen takeover as Profile; it also gets the profile view model's uid.
    if (showSettings) {
        SettingsScreen(
            settingsViewModel,
            { showSettings = false },
            isWide,
            onOpenSettings,
            onSettingsAction,
            profileViewModel.uid
        )
        return
    }
    // These dialogs are composed before the drawer and stay up over the tabs until their own
    // dismiss callbacks clear the flags.
    if (showThanks) ThanksDialog { showThanks = false }
    if (showContact) ContactDialog { showContact = false }

    ModalNavigationDrawer(
        drawerState = drawerState,
        modifier = modifier,
        drawerContent = {
            ModalDrawerSheet {
                // The drawer header, followed by one item per flag; none is ever marked selected
                // because they open pages or dialogs rather than tabs.
                Spacer(Modifier.height(12.dp))
                Text("Settings", Modifier.padding(16.dp), style = MaterialTheme.typography.titleLarge)
                Divider()
                // Each item starts the close animation in the background and sets its flag at once
                // without waiting for the drawer to finish closing.
                NavigationDrawerItem(
                    label = { Text("Profile") },
                    icon = { Icon(Icons.Filled.Person, null) },
                    selected = false,
                    onClick = { scope.launch { drawerState.close() }; showProfile = true },
                    modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding)
                )
                NavigationDrawerItem(
                    label = { Text("Settings") },
                    icon = { Icon(Icons.Filled.Settings, null) },
                    selected = false,
                    onClick = { scope.launch { drawerState.close() }; showSettings = true },
                    modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding)
                )
                NavigationDrawerItem(
                    label = { Text("Thank You") },
                    icon = { Icon(Icons.Filled.Favorite, null) },
                    selected = false,
                    onClick = { scope.launch { drawerState.close() }; showThanks = true },
                    modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding)
                )
                NavigationDrawerItem(
                    label = { Text("Contact Us") },
                    icon = { Icon(Icons.Filled.ContactMail, null) },
                    selected = false,
                    onClick = { scope.launch { drawerState.close() }; showContact = true },
                    modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding)
                )
                // Unlike the other items, this sets showConfirm, whose dialog is drawn inside the
                // drawer's content below.
                NavigationDrawerItem(
                    label = { Text("Details") },
                    icon = { Icon(Icons.Filled.Info, null) },
                    selected = false,
                    onClick = { scope.launch { drawerState.close() }; showConfirm = true },
                    modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding)
                )
            }
        }
    ) {
        // Both buttons and an outside tap or back press clear the flag; only the confirm button
        // then calls onConfirm, after the flag is cleared.
        if (showConfirm) {
            AlertDialog(
                onDismissRequest = { showConfirm = false },
                confirmButton = {
                    TextButton(onClick = { showConfirm = false; onConfirm() }) { Text("Standard Sign Out") }
                },
                dismissButton = {
                    TextButton(onClick = { showConfirm = false }) { Text("Cancel") }
                },
                title = { Text("Sign Out from All Devices?") },
                text = { Text("This confirms that you want to go through the regular flow by authentication to access your profile.") }
            )
        }

        // The bottom bar slot is left empty in landscape, so the scaffold padding then only covers
        // system insets.
        Scaffold(
            snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
            bottomBar = {
                if (!isLandscape) {
                    // Bar colours follow the theme background, and the selected item uses primary
                    // with a surfaceVariant indicator, matching the rail below.
                    NavigationBar(
                        containerColor = MaterialTheme.colorScheme.background,
                        contentColor = MaterialTheme.colorScheme.onBackground
                    ) {
                        // One item per MainRoute entry in declaration order; tapping sets
                        // currentRoute, which drives both the selection and the AnimatedContent
                        // target.
                        MainRoute.entries.forEach { route ->
                            NavigationBarItem(
                                selected = currentRoute == route,
                                onClick = { currentRoute = route },
                                icon = {
                                    if (route == MainRoute.Friends && hasPendingRequests) {
                                        // The Friends icon is wrapped in a badge only while
                                        // requests are pending; every other route, and Friends
                                        // with none pending, takes the plain branch.
                                        BadgedBox(badge = { Badge { Text(pendingRequests.size.toString()) } }) {
                                            Icon(
                                                route.icon,
                                                route.label
                                            )
                                        }
                                    } else {
                                        Icon(
                                            route.icon,
                                            route.label
                                        )
                                    }
                                },
                                label = { Text(route.label) },
                                colors = NavigationBarItemDefaults.colors(
                                    selectedIconColor = MaterialTheme.colorScheme.primary,
                                    selectedTextColor = MaterialTheme.colorScheme.primary,
                                    indicatorColor = MaterialTheme.colorScheme.surfaceVariant
                                )
                            )
                        }
                    }
                }
            }) { pad ->
            // The Row holds the landscape navigation rail beside the content
            Row(
                Modifier
                    .fillMaxSize()
                    .padding(pad)
                    .consumeWindowInsets(pad)
            ) {
                // Only one of rail or bottom bar is ever composed, decided by orientation alone.
                if (isLandscape) {
                    NavigationRail(
                        containerColor = MaterialTheme.colorScheme.background,
                        contentColor = MaterialTheme.colorScheme.onBackground
                    ) {
                        // Equal weighted spacers above and below the items centre them vertically
                        // in the rail.
                        Spacer(Modifier.weight(1f))
                        MainRoute.entries.forEach { route ->
                            NavigationRailItem(
                                selected = currentRoute == route,
                                onClick = { currentRoute = route },
                                icon = {
                                    if (route == MainRoute.Friends && hasPendingRequests) {
                                        BadgedBox(badge = { Badge { Text(pendingRequests.size.toString()) } }) {
                                            Icon(
                                                route.icon,
                                                route.label
                                            )
                                        }
                                    } else {
                                        Icon(route.icon, route.label)
                                    }
                                },
                                label = { Text(route.label) },
                                colors = NavigationRailItemDefaults.colors(
                                    selectedIconColor = MaterialTheme.colorScheme.primary,
                                    selectedTextColor = MaterialTheme.colorScheme.primary,
                                    indicatorColor = MaterialTheme.colorScheme.surfaceVariant
                                )
                            )
                        }
                        Spacer(Modifier.weight(1f))
                    }
                }
                // Weight 1 gives the content all the width left after the rail, or the full width
                // in portrait.
                Box(Modifier.weight(1f).fillMaxHeight()) {
                    // One shared callback opens the drawer; screens that receive it can show a
                    // menu button wired to it.
                    val onMenuClick: () -> Unit = { scope.launch { drawerState.open() } }
                    // The transition is the same whatever the tab order: new content fades in from
                    // a quarter of its width to the right, old content fades out a quarter to the
                    // left, e.g. at 400 px wide it enters from +100 and leaves towards -100.
                    AnimatedContent(
                        targetState = currentRoute,
                        transitionSpec = {
                            (fadeIn() + slideInHorizontally(initialOffsetX = { it / 4 })).togetherWith(
                                fadeOut() + slideOutHorizontally(targetOffsetX = { -it / 4 })
                            )
                        },
                        label = "MainScreen_Transition"
                    ) { route ->
                        when (route) {
                            // Each branch passes Modifier.fillMaxSize so the screen fills the
                            // weighted box.
                            MainRoute.Rituals -> TodayScreen(
                                todayViewModel,
                                isWide,
                                onOpenSettings,
                                onMenuClick,
                                Modifier.fillMaxSize()
                            )

                            MainRoute.Journal -> JournalScreen(
                                journalViewModel,
                                isWide,
                                onOpenSettings,
                                onMenuClick,
                                Modifier.fillMaxSize()
                            )

                            // FriendsScreen takes the menu callback before isWide, unlike the two
                            // screens above.
                            MainRoute.Friends -> FriendsScreen(
                                friendsViewModel,
                                onMenuClick,
                                isWide,
                                onOpenSettings,
                                Modifier.fillMaxSize()
                            )

                            // Focus gets no menu, settings or width arguments, so it has no way to
                            // open the drawer through onMenuClick.
                            MainRoute.Focus -> FocusScreen(focusViewModel, Modifier.fillMaxSize())
                        }
                    }
                }
            }
        }
    }
}
