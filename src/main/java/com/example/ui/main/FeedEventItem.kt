/*
 * Renders one FeedEventEntity as a rounded card with three stacked text lines, styled by weight
 * and size: the actor is bold, the title and state line is regular, and the date is smaller and
 * muted. The card always fills the width and takes extra behaviour, such as item animation, from
 * the caller's modifier, as FeedEventItemContent supplies.
 */
package com.example.ui.main

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.local.FeedEventEntity

/**
 * One activity feed event: the actor, the habit title, its state and the date.
 */
@Composable
fun FeedEventItem(event: FeedEventEntity, modifier: Modifier = Modifier) {
    // The caller's modifier comes first and fillMaxWidth is chained after it, so a lazy-list
    // animation modifier applies to the whole card.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = StitchColorScheme.SurfaceContainerLow)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = event.actorName,
                color = StitchColorScheme.OnSurface,
                fontFamily = Manrope,
                fontWeight = FontWeight.Bold,
                fontSize = 14.sp
            )
            // Title and state share one line, joined by a middle dot; state is shown through its
            // string form.
            Text(
                text = "${event.habitTitle} · ${event.state}",
                color = StitchColorScheme.OnSurface,
                fontFamily = Manrope,
                fontSize = 14.sp
            )
            // Text takes the stored date string exactly as it is; no formatting is applied here.
            Text(
                text = event.date,
                color = StitchColorScheme.OnSurfaceVariant,
                fontFamily = Manrope,
                fontSize = 12.sp
            )
        }
    }
}
