/*
 * Edits the user's profile. ProfileViewModel flows supply the stored values, local draft states
 * hold edits, and Save passes the drafts to saveProfile in one call. The avatar circle previews
 * the draft name and colour as they change, while a picked photo goes straight to uploadPhoto.
 * One-shot messages from the view model appear in a snackbar and are cleared afterwards. The lower
 * sections list username history and blocked users, with an unblock action on each row.
 */
package com.example.ui.main

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage

/** Avatar colour names as stored in the profile, with the colour each stands for. */
private val avatarColors = listOf(
    "moss" to Color(0xFF4B6B4E),
    "clay" to Color(0xFFA8503D),
    "gold" to Color(0xFFB8923F),
    "ink" to Color(0xFF2B2620),
)

/**
 * Full-screen profile editor. The text fields start from the stored values and are sent to the
 * server only by Save.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(
    profileViewModel: ProfileViewModel,
    onBack: () -> Unit,
    isWide: Boolean,
    onOpenSettings: () -> Unit
) {
    // Each flow is collected only while the lifecycle is at least STARTED, so the screen reads
    // current values without collecting in the background.
    val displayName by profileViewModel.displayName.collectAsStateWithLifecycle()
    val username by profileViewModel.username.collectAsStateWithLifecycle()
    val email by profileViewModel.email.collectAsStateWithLifecycle()
    val inviteCode by profileViewModel.inviteCode.collectAsStateWithLifecycle()
    val profileImageUrl by profileViewModel.profileImageUrl.collectAsStateWithLifecycle()
    val avatarColor by profileViewModel.avatarColor.collectAsStateWithLifecycle()
    val statusMessage by profileViewModel.statusMessage.collectAsStateWithLifecycle()
    val history by profileViewModel.history.collectAsStateWithLifecycle()
    val blocked by profileViewModel.blocked.collectAsStateWithLifecycle()
    val message by profileViewModel.message.collectAsStateWithLifecycle()
    val busy by profileViewModel.busy.collectAsStateWithLifecycle()

    // The draft is keyed on the stored value. Typing changes only the draft, but when the flow
    // emits a different value, for example after a save or a load, the draft is replaced and
    // unsaved edits are lost. The three drafts below behave the same way.
    var name by remember(displayName) { mutableStateOf(displayName) }
    var newUsername by remember(username) { mutableStateOf(username) }
    var status by remember(statusMessage) { mutableStateOf(statusMessage) }
    var color by remember(avatarColor) { mutableStateOf(avatarColor) }

    // The Unit key makes this run once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { profileViewModel.loadBlocked() }
    val snackbarHostState = remember { SnackbarHostState() }
    // showSnackbar suspends until the snackbar is dismissed or times out, so clearMessage runs
    // only afterwards. If message changes first, this run is cancelled and restarted with the new
    // value, and clearMessage is never called for the old one. A null message does nothing.
    LaunchedEffect(message) {
        message?.let {
            snackbarHostState.showSnackbar(it)
            profileViewModel.clearMessage()
        }
    }
    // GetContent returns null when the picker closes without a choice, so only a picked item
    // reaches uploadPhoto; the launch call below restricts the picker to image MIME types.
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) profileViewModel.uploadPhoto(uri)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Profile") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { pad ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = if (isWide) 96.dp else 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The background follows the draft colour name; a name not found in avatarColors falls
            // back to the first entry, "moss".
            Box(
                Modifier
                    .size(96.dp)
                    .clip(CircleShape)
                    .background(avatarColors.firstOrNull { it.first == color }?.second ?: avatarColors[0].second),
                contentAlignment = Alignment.Center
            ) {
                // A blank URL, including one of only spaces, shows the initial instead of loading
                // an image.
                if (profileImageUrl.isNotBlank()) {
                    AsyncImage(
                        model = profileImageUrl,
                        contentDescription = "Profile photo",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize()
                    )
                } else {
                    // Uses the upper-cased first character of the draft name, so it follows
                    // typing; an empty name leaves the circle without text.
                    Text(name.take(1).uppercase(), color = Color.White, style = MaterialTheme.typography.headlineMedium)
                }
            }
            // Disabled while busy is true, like Save, so neither an upload nor a save can start
            // during work in progress.
            TextButton(onClick = { pickPhoto.launch("image/*") }, enabled = !busy) { Text("Change photo") }

            OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Display name") }, singleLine = true)
            OutlinedTextField(newUsername, { newUsername = it }, Modifier.fillMaxWidth(), label = { Text("Username") }, singleLine = true)
            Text("Email: $email")
            Text("Invite code: $inviteCode")

            Text("Avatar colour", style = MaterialTheme.typography.titleSmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per colour entry. Selecting a chip changes only the draft name, which
                // the circle previews at once and Save sends.
                avatarColors.forEach { (colorName, _) ->
                    FilterChip(
                        selected = color == colorName,
                        onClick = { color = colorName },
                        label = { Text(colorName.replaceFirstChar { it.uppercase() }) }
                    )
                }
            }
            OutlinedTextField(status, { status = it }, Modifier.fillMaxWidth(), label = { Text("Status") }, singleLine = true)
            // Sends the four drafts together; email and invite code are shown but never sent from
            // this screen.
            Button(
                onClick = { profileViewModel.saveProfile(name, newUsername, color, status) },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Save") }

            Text("Username history", style = MaterialTheme.typography.titleMedium)
            if (history.isEmpty()) Text("No username changes yet.")
            history.forEach { Text("${it.oldUsername} → ${it.newUsername}") }

            Text("Blocked users", style = MaterialTheme.typography.titleMedium)
            if (blocked.isEmpty()) Text("No blocked users.")
            blocked.forEach { friend ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(friend.displayName, Modifier.weight(1f))
                    // Passes the whole friend object; the row disappears only once the blocked
                    // flow emits a list without that friend.
                    TextButton(onClick = { profileViewModel.unblock(friend) }) { Text("Unblock") }
                }
            }
        }
    }
}
