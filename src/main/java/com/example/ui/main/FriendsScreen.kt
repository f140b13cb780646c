/*
 * Friends tab built from FriendsViewModel flows collected with the lifecycle. One LazyColumn
 * lists, in order, the shareable invite code, incoming requests, followed friends, feed filter
 * chips and the activity feed, with each list keyed by id. Taps on followed friends only write to
 * two state holders, selectedFriend and managedFriend; an effect and a dialog react to those
 * holders. One-shot view model messages become snackbars and are cleared after showing. The
 * add-friend dialog keeps its own text and error and submits through attemptSubmitFriendRequest in
 * the screen's scope.
 */
package com.example.ui.main

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.local.FeedEventEntity
import com.example.data.local.FriendEntity
import kotlinx.coroutines.launch

/**
 * Friends tab: my invite code, incoming requests, the people I follow and their activity feed,
 * with a dialog to add a friend by username or invite code.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FriendsScreen(
    friendsViewModel: FriendsViewModel,
    onMenuClick: () -> Unit,
    isWide: Boolean,
    onOpenSettings: () -> Unit,
    modifier: Modifier = Modifier
) {
    val requests by friendsViewModel.requests.collectAsStateWithLifecycle()
    val following by friendsViewModel.following.collectAsStateWithLifecycle()
    val feed by friendsViewModel.feed.collectAsStateWithLifecycle()
    val feedFilter by friendsViewModel.feedFilter.collectAsStateWithLifecycle()
    val isSyncing by friendsViewModel.isSyncing.collectAsStateWithLifecycle()
    val isSendingRequest by friendsViewModel.isSendingRequest.collectAsStateWithLifecycle()
    val inviteCode by friendsViewModel.inviteCode.collectAsStateWithLifecycle()
    val message by friendsViewModel.message.collectAsStateWithLifecycle()

    // Remembered so the snackbar host and its queue survive recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    // Used to launch the suspend friend-request submission from the dialog button; the scope is
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Needed to start the share chooser activity from the invite row.
    val context = LocalContext.current
    // These are kept as MutableState objects rather than delegated properties so they can be
    // passed to FollowingItemContent as holders.
    val selectedFriend = remember { mutableStateOf<FriendEntity?>(null) }
    // Holds a friend while the manage dialog for that friend is open, and null otherwise.
    val managedFriend = remember { mutableStateOf<FriendEntity?>(null) }
    // Dialog state lives in plain remember, so an open dialog and its text are lost if the
    // activity is recreated.
    var showAddDialog by remember { mutableStateOf(false) }
    var newFriendUsername by remember { mutableStateOf("") }
    // Null means no error; the text field is marked as an error whenever this is non-null.
    var addError by remember { mutableStateOf<String?>(null) }

    // Each message is shown once, then cleared in the view model.
    LaunchedEffect(message) {
        // showSnackbar suspends until the snackbar goes away, so clearMessage runs only
        // afterwards. If message changes first, the effect restarts, this call is cancelled and
        // clearMessage is skipped for it.
        message?.let {
            snackbarHostState.showSnackbar(it)
            friendsViewModel.clearMessage()
        }
    }

    // A tapped friend becomes the feed filter.
    LaunchedEffect(selectedFriend.value) {
        // Resetting to null straight away means tapping the same friend again changes the key and
        // sets the filter again.
        selectedFriend.value?.let {
            // A blank display name falls back to the username for the chip label.
            friendsViewModel.setFeedFilter(FeedFilter.ByFriend(it.friendUserId, it.displayName.ifBlank { it.username }))
            selectedFriend.value = null
        }
    }

    Scaffold(
        modifier = modifier,
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = {
            TopAppBar(
                title = { Text("Friends") },
                navigationIcon = {
                    IconButton(onClick = onMenuClick) { Icon(Icons.Default.Menu, "Menu") }
                },
                actions = {
                    IconButton(onClick = { friendsViewModel.refresh() }, enabled = !isSyncing) {
                        // While syncing, the button shows a small spinner instead of the icon and
                        // stays disabled.
                        if (isSyncing) {
                            CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                        } else {
                            Icon(Icons.Default.Refresh, "Refresh")
                        }
                    }
                    IconButton(onClick = { showAddDialog = true }) { Icon(Icons.Default.PersonAdd, "Add friend") }
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding),
            contentPadding = PaddingValues(16.dp)
        ) {
            // The invite row is left out entirely while the code is blank.
            if (inviteCode.isNotBlank()) {
                item {
                    Row(Modifier.fillMaxWidth().padding(bottom = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("Your invite code: $inviteCode", Modifier.weight(1f), fontFamily = Manrope)
                        // Opens the system share sheet with the code inside a plain-text message;
                        // a null chooser title leaves the default title.
                        IconButton(onClick = {
                            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Add me as a friend with my invite code: $inviteCode")
                            context.startActivity(Intent.createChooser(send, null))
                        }) { Icon(Icons.Default.Share, "Share invite code") }
                    }
                }
            }

            // The requests header and rows appear only when there are requests, and the header
            // shows their count.
            if (requests.isNotEmpty()) {
                item { SectionTitle("Requests (${requests.size})") }
                // Keys are prefixed, e.g. "request:" plus the id, so a person listed both here and
                // under Following does not repeat a key; lazy list keys must be unique.
                items(
                    requests.size,
                    IndexedKey({ "request:" + (it as FriendEntity).friendUserId }, requests),
                    IndexedContentType(DefaultContentType, requests)
                ) { i -> FriendRequestItemContent(requests, friendsViewModel, i) }
            }

            item { SectionTitle("Following") }
            // The Following header always shows, and the note is added only when nobody is
            // followed.
            if (following.isEmpty()) {
                item { Text("You are not following anyone yet.", Modifier.padding(bottom = 24.dp), color = StitchColorScheme.OnSurfaceVariant) }
            }
            // Following rows are keyed by friendUserId and receive both the selectedFriend and
            // managedFriend holders.
            items(
                following.size,
                IndexedKeyOther({ (it as FriendWithProgress).friend.friendUserId }, following),
                IndexedContentTypeOther(DefaultContentType, following)
            ) { i -> FollowingItemContent(following, selectedFriend, managedFriend, i) }

            item {
                SectionTitle("Activity")
                // Each chip's selected state comes from the filter type. A ByFriend filter adds a
                // third chip that is always selected, has an empty click handler and shows the
                // name stored in the filter.
                Row(Modifier.padding(bottom = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(feedFilter is FeedFilter.All, { friendsViewModel.setFeedFilter(FeedFilter.All) }, { Text("All") })
                    FilterChip(feedFilter is FeedFilter.Today, { friendsViewModel.setFeedFilter(FeedFilter.Today) }, { Text("Today") })
                    (feedFilter as? FeedFilter.ByFriend)?.let { FilterChip(true, {}, { Text(it.name) }) }
                }
            }
            // When the feed is empty it shows a single note, and the items call below then adds no
            // rows.
            if (feed.isEmpty()) {
                item { Text("No activity yet.", color = StitchColorScheme.OnSurfaceVariant) }
            }
            // One content object serves every feed row; it is built again each time this list
            // content recomposes.
            val feedContent = FeedEventItemContent(feed)
            // Feed rows are keyed by event id, which lets animateItem follow a row when the list
            // changes.
            items(
                feed.size,
                FriendsScreenItemsKey({ (it as FeedEventEntity).id }, feed),
                FriendsScreenItemsContentType(DefaultNullLambda, feed)
            ) { i -> feedContent(this, i) }
        }
    }

    // The dialog shows the friend captured at composition, so the labels reflect its flags at that
    // moment; isPinned true, for example, shows Unpin. Every action calls the view model and then
    // closes the dialog.
    managedFriend.value?.let { friend ->
        val close = { managedFriend.value = null }
        AlertDialog(
            onDismissRequest = close,
            title = { Text(friend.displayName.ifBlank { friend.username }) },
            text = {
                Column {
                    TextButton(onClick = { friendsViewModel.togglePin(friend); close() }) { Text(if (friend.isPinned) "Unpin" else "Pin") }
                    TextButton(onClick = { friendsViewModel.toggleFavorite(friend); close() }) { Text(if (friend.isFavorite) "Unfavourite" else "Favourite") }
                    TextButton(onClick = { friendsViewModel.toggleRestrict(friend); close() }) { Text(if (friend.isRestricted) "Unrestrict" else "Restrict") }
                    TextButton(onClick = { friendsViewModel.deleteFriend(friend); close() }) { Text("Remove") }
                    TextButton(onClick = { friendsViewModel.blockFriend(friend); close() }) { Text("Block") }
                }
            },
            confirmButton = { TextButton(onClick = close) { Text("Close") } }
        )
    }

    // Dismissing or cancelling hides the dialog but keeps the typed text and any error for the
    // next time it opens.
    if (showAddDialog) {
        AlertDialog(
            onDismissRequest = { showAddDialog = false },
            title = { Text("Add friend") },
            text = {
                Column {
                    OutlinedTextField(
                        value = newFriendUsername,
                        onValueChange = { newFriendUsername = it },
                        label = { Text("Username or invite code") },
                        singleLine = true,
                        isError = addError != null
                    )
                    addError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            // Runs in the screen scope, and the three lambdas write the outcome
                            // back into the dialog's local state. The Send button is disabled
                            // while isSendingRequest is true.
                            attemptSubmitFriendRequest(
                                friendsViewModel,
                                newFriendUsername,
                                { newFriendUsername = it },
                                { addError = it },
                                { showAddDialog = it }
                            )
                        }
                    },
                    enabled = !isSendingRequest
                ) { Text(if (isSendingRequest) "Sending..." else "Send") }
            },
            dismissButton = { TextButton(onClick = { showAddDialog = false }) { Text("Cancel") } }
        )
    }
}

/**
 * Shared header style for the sections, with 12dp of bottom padding separating it from the rows
 * below.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(bottom = 12.dp),
        style = MaterialTheme.typography.titleMedium,
        fontFamily = Manrope,
        color = StitchColorScheme.OnSurface
    )
}

/**
 * Sends a friend request either by invite code or by username, depending on what the input
 * looks like, and updates the dialog state with the result.
 */
private suspend fun attemptSubmitFriendRequest(
    friendsViewModel: FriendsViewModel,
    newFriendUsername: String,
    onUsernameChanged: (String) -> Unit,
    onErrorChanged: (String?) -> Unit,
    onShowAddDialogChanged: (Boolean) -> Unit
) {
    // The input is either a username or a short invite code. Short entries made only of
    // letters and digits are treated as invite codes; anything else is sent as a username.
    val trimmed = newFriendUsername.trim()
    // Trimmed input of at most 8 letters or digits counts as an invite code. "alex42" is sent as
    // an invite code, "alex_42" or a 9-character entry as a username, and an empty entry as an
    // invite code.
    val isInviteLike = trimmed.length <= 8 && trimmed.all { it.isLetterOrDigit() } && !trimmed.contains("@")
    
    // Trimming only decides which path is taken; both calls receive the input exactly as typed.
    val success = if (isInviteLike) {
        friendsViewModel.sendByInviteCode(newFriendUsername)
    } else {
        friendsViewModel.sendByUsername(newFriendUsername)
    }

    // On success the dialog is reset and closed: the field is cleared, the error is removed, and
    // then the dialog is hidden.
    if (success) {
        onUsernameChanged("")
        onErrorChanged(null)
        onShowAddDialogChanged(false)
    } else {
        // The dialog stays open with whatever message the view model holds after the failed call.
        onErrorChanged(friendsViewModel.message.value)
    }
}
