/*
 * Shows one incoming request as a card with the sender's avatar, a two-line message, and Accept
 * and Decline buttons, and adapts a list entry to that card. FriendRequestItemContent reads
 * items[index], prefixes the username with "@" and wires both buttons to the view model with that
 * entity. FriendRequestItem only lays out its inputs and forwards taps to onAccept or onReject.
 * The LazyItemScope receiver lets animateItem animate the row as the list changes.
 */
package com.example.ui.main

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.example.data.local.FriendEntity

/**
 * Renders a human-readable label of an incoming pending request and allows accepting/rejecting.
 */
@Composable
fun FriendRequestItem(
    senderName: String,
    senderUsername: String,
    senderPhotoUrl: String?,
    onAccept: () -> Unit,
    onReject: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The card has no click handler of its own; only the two buttons react to taps.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(
            containerColor = StitchColorScheme.SurfaceContainerLow
        ),
        border = BorderStroke(1.dp, StitchColorScheme.OutlineVariant.copy(alpha = 0.3f))
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Avatar of Requester
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(StitchColorScheme.SurfaceContainerHigh)
                    .border(1.dp, StitchColorScheme.OutlineVariant.copy(alpha = 0.2f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // A null, empty or whitespace-only senderPhotoUrl shows the generic account icon;
                // any other string is loaded as the photo.
                if (senderPhotoUrl != null && senderPhotoUrl.isNotBlank()) {
                    AsyncImage(
                        model = senderPhotoUrl,
                        contentDescription = "$senderName picture",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize()
                    )
                } else {
                    // contentDescription is null, so accessibility services skip this placeholder;
                    // the message text beside it names the sender.
                    Icon(
                        imageVector = Icons.Default.AccountCircle,
                        contentDescription = null,
                        tint = StitchColorScheme.OnSurfaceVariant,
                        modifier = Modifier.size(48.dp)
                    )
                }
            }

            Spacer(modifier = Modifier.width(16.dp))

            // Weighted, so the avatar and buttons are measured first and this column gets the
            // remainder; neither text sets maxLines, so a long name wraps onto more lines rather
            // than pushing the buttons off the card.
            Column(modifier = Modifier.weight(1f)) {
                // senderName is inserted as given; an empty name leaves the line starting with "
                // wants to connect".
                Text(
                    text = "$senderName wants to connect",
                    color = StitchColorScheme.OnSurface,
                    fontFamily = Manrope,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 18.sp
                )
                // senderUsername arrives already formatted, e.g. "@sam" gives "@sam sent a
                // request".
                Text(
                    text = "$senderUsername sent a request",
                    color = StitchColorScheme.OnSurfaceVariant,
                    fontFamily = Manrope,
                    fontSize = 12.sp
                )
            }

            // This 6dp end padding adds to the row's 16dp padding on the right.
            Row(modifier = Modifier
                .padding(end = 6.dp)) {
                // Actions
                Button(
                    onClick = onAccept,
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
                    modifier = Modifier.height(32.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = StitchColorScheme.Primary,
                        contentColor = StitchColorScheme.OnPrimary
                    ),
                    shape = RoundedCornerShape(50.dp)
                ) {
                    Text("Accept", fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = Manrope)
                }

                Spacer(modifier = Modifier.width(8.dp))

                // Decline is an outlined button with a faint border; tapping it calls onReject.
                OutlinedButton(
                    onClick = onReject,
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
                    modifier = Modifier.height(32.dp),
                    shape = RoundedCornerShape(50.dp),
                    border = BorderStroke(1.dp, StitchColorScheme.OutlineVariant.copy(alpha = 0.4f))
                ) {
                    // The color is set explicitly to OnSurface rather than taken from the button's
                    // default content color.
                    Text("Decline", color = StitchColorScheme.OnSurface, fontSize = 11.sp, fontWeight = FontWeight.Medium, fontFamily = Manrope)
                }
            }
        }
    }
}

// Content of one pending request row in the friends list
@Composable
fun LazyItemScope.FriendRequestItemContent(
    items: List<FriendEntity>,
    viewModel: FriendsViewModel,
    index: Int
) {
            // index must be within items; the entity read here is captured by both callbacks
            // below.
            val request = items[index]
            // displayName is used without the blank-to-username fallback applied to followed
            // friends. The callbacks hand this exact entity to acceptRequest or rejectRequest.
            FriendRequestItem(
                senderName = request.displayName,
                senderUsername = "@${request.username}",
                senderPhotoUrl = request.photoUrl,
                onAccept = { viewModel.acceptRequest(request) },
                onReject = { viewModel.rejectRequest(request) },
                modifier = Modifier.animateItem()
            )

            // Gap
            Spacer(modifier = Modifier.height(16.dp))
}
