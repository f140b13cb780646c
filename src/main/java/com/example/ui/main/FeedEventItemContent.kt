/*
 * Holds the feed list and serves as the item content for a lazy list. FriendsScreen builds one per
 * composition of its list content and calls it with the item scope and index of each feed row.
 */
package com.example.ui.main

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.local.FeedEventEntity

// Renders one feed event row followed by a 12dp gap.
class FeedEventItemContent(private val items: List<FeedEventEntity>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The index must lie within items. FriendsScreen declares feed.size rows for this same
        // list, which keeps every index in range.
        val rowItem = items[i]
        // animateItem is only reachable on LazyItemScope, so the modifier is built inside
        // with(scope).
        FeedEventItem(rowItem, with(scope) { Modifier.animateItem() })
        // The 12dp gap follows every row, including the last one.
        Spacer(modifier = Modifier.height(12.dp))
    }
}
