/*
 * Draws one followed friend as a rounded, clickable row, and adapts a list entry to that row.
 * FollowingItemContent reads items[index] and turns its FriendEntity fields and "DONE" markers
 * into plain values. It also passes two callbacks that write the friend into the caller's
 * selectedFriend or managedFriend state. FollowingItem only reads its parameters and reports taps
 * through those lambdas. The LazyItemScope receiver is what allows animateItem, so the content
 * function must be called inside a lazy list item.
 */
package com.example.ui.main

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.example.data.local.FriendEntity

/**
 * One followed friend as a clickable card with avatar, name, status, a sparkline of recentScores
 * and pin or favorite marks. An avatarColor that is a decimal integer string is read as a packed
 * ARGB color; any other value, such as "moss", falls back to the container color. isRestricted is accepted but has no effect on the drawing.
 */
@Composable
fun FollowingItem(
    name: String,
    status: String,
    photoUrl: String?,
    avatarColor: String?,
    recentScores: List<Int>,
    isPinned: Boolean = false,
    isFavorite: Boolean = false,
    isRestricted: Boolean = false,
    onClick: () -> Unit,
    onManage: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The content is clipped to the same 24dp shape before clickable is applied, so the press
    // ripple stays inside the rounded corners.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .clickable { onClick() },
        color = StitchColorScheme.SurfaceContainerLow,
        shape = RoundedCornerShape(24.dp),
        border = BorderStroke(1.dp, StitchColorScheme.OutlineVariant.copy(alpha = 0.2f))
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Photo or avatar color
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(avatarColor?.toIntOrNull()?.let { Color(it) } ?: StitchColorScheme.PrimaryContainer)
                    .border(1.dp, StitchColorScheme.OutlineVariant.copy(alpha = 0.2f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // Only null selects the initial letter; an empty or blank photoUrl still goes to
                // AsyncImage, and the avatar background shows wherever the image draws nothing.
                if (photoUrl != null) {
                    AsyncImage(
                        model = photoUrl,
                        contentDescription = name,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize()
                    )
                } else {
                    // Shows the uppercased first character, e.g. "river" gives "R"; an empty name
                    // gives "F". Char.uppercase returns a String, so some characters expand to
                    // more than one letter.
                    Text(
                        text = name.firstOrNull()?.uppercase() ?: "F",
                        color = StitchColorScheme.OnPrimaryContainer,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            Spacer(modifier = Modifier.width(16.dp))

            // Name and status
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = name,
                    color = StitchColorScheme.OnSurface,
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp,
                    fontFamily = Manrope,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // Empty or whitespace-only status shows the fallback text; the content function
                // passes "" for a null statusMessage, so null also lands here.
                Text(
                    text = status.ifBlank { "Active ranker" },
                    color = StitchColorScheme.OnSurfaceVariant,
                    fontSize = 12.sp,
                    fontFamily = Manrope,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            // Activity graph (sparkline of recent scores)
            Box(
                modifier = Modifier
                    .size(width = 64.dp, height = 32.dp)
                    .background(
                        StitchColorScheme.SurfaceContainerHigh,
                        RoundedCornerShape(8.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The 60x28dp canvas sits centered in the 64x32dp box with a 2dp margin on each
                // side; size below is measured on this canvas.
                Canvas(modifier = Modifier.size(60.dp, 28.dp)) {
                    // With no scores, a single flat line is drawn across the middle in the outline
                    // color instead of a curve.
                    if (recentScores.isEmpty()) {
                        drawLine(
                            color = StitchColorScheme.OutlineVariant,
                            start = Offset(0f, size.height / 2f),
                            end = Offset(size.width, size.height / 2f),
                            strokeWidth = 2f
                        )
                    } else {
                        val minScore = recentScores.minOrNull()?.toFloat() ?: 0f
                        // maxScore is raised to at least minScore + 100, so the divisor below is
                        // never zero and a flat or narrow series is not stretched to full height;
                        // all scores 100 gives min 100, max 200, putting every point on the bottom
                        // edge.
                        val maxScore = recentScores.maxOrNull()?.toFloat()?.coerceAtLeast(minScore + 100f) ?: 100f
                        // One segment per score, but x starts at 0, so with 4 scores on width w
                        // the x values are 0, w/4, w/2 and 3w/4, leaving the last quarter empty.
                        val segmentWidth = size.width / recentScores.size.coerceAtLeast(1)

                        // y is flipped because canvas y grows downward: minScore maps to
                        // size.height (bottom) and maxScore to 0 (top).
                        val points = recentScores.mapIndexed { i, score ->
                            val y = size.height - ((score.toFloat() - minScore) / (maxScore - minScore)) * size.height
                            val x = i * segmentWidth
                            Offset(x, y)
                        }

                        // Draws n - 1 segments between consecutive points; a single score gives an
                        // empty range, so nothing is drawn.
                        for (i in 0 until points.size - 1) {
                            drawLine(
                                color = StitchColorScheme.Primary,
                                start = points[i],
                                end = points[i+1],
                                strokeWidth = 3f
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.width(6.dp))

            // Pinned / favorite indicators
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.End,
                modifier = Modifier.width(36.dp)
            ) {
                // The mark column has a fixed 36dp width, so the name column keeps the same width
                // whether none, one or both marks appear.
                if (isPinned) {
                    Text("📌", fontSize = 10.sp)
                }
                if (isFavorite) {
                    Text("⭐", fontSize = 10.sp)
                }
            }

            // Manage Action Button
            IconButton(
                onClick = onManage,
                modifier = Modifier.size(32.dp)
            ) {
                // Tapping this icon button calls onManage, while taps elsewhere on the row reach
                // the Surface's onClick.
                Icon(
                    imageVector = Icons.Default.ExpandMore,
                    contentDescription = "Manage Friend Options",
                    tint = StitchColorScheme.OnSurfaceVariant,
                    modifier = Modifier.size(20.dp)
                )
            }
        }
    }
}

// Content of one followed friend row in the friends list
@Composable
fun LazyItemScope.FollowingItemContent(
    items: List<FriendWithProgress>,
    selectedFriend: MutableState<FriendEntity?>,
    managedFriend: MutableState<FriendEntity?>,
    index: Int
) {
            // index must be within items, or this throws before anything is drawn.
            val f = items[index]
            // A blank displayName falls back to username. Each recentScores entry exactly equal to
            // "DONE" becomes 100 and anything else 0, so a mixed series spans bottom to top while
            // an all-"DONE" or all-other series lies flat on the bottom. The callbacks write this
            // friend into caller-owned MutableState holders, which recomposes whatever reads them.
            FollowingItem(
                name = f.friend.displayName.ifBlank { f.friend.username },
                status = f.friend.statusMessage ?: "",
                photoUrl = f.friend.photoUrl,
                avatarColor = f.friend.avatarColor,
                recentScores = f.recentScores.map { if (it == "DONE") 100 else 0 },
                isPinned = f.friend.isPinned,
                isFavorite = f.friend.isFavorite,
                isRestricted = f.friend.isRestricted,
                onClick = { selectedFriend.value = f.friend },
                onManage = { managedFriend.value = f.friend },
                modifier = Modifier.animateItem()
            )

            // The 24dp gap follows every row, the last included, and sits outside the animateItem
            // modifier.
            Spacer(modifier = Modifier.height(24.dp))
}
