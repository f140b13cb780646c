/*
 * Holds reusable pieces of composable UI for a Today screen of rituals: top-bar content, section
 * headers, form labels and placeholders, menu entries, an empty-list message and a status
 * checkbox. Each piece is a `val` of a composable function type, and callers pass it into a slot.
 * Lambdas with a receiver (`LazyItemScope`, `RowScope`, `AnimatedContentScope`) can only be
 * invoked inside that scope, such as a lazy list item, a row or `AnimatedContent`. The values
 * share no state. Only `stateBox` takes input, a status string supplied by its caller.
 */
package com.example.ui.today

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.ui.common.Logo

/**
 * Because these are `val`s on an `object`, each lambda is built once and the same instance is
 * handed out on every use.
 */
object `ComposableSingletons$TodayScreenKt` {
  internal val topBarTitle: @Composable () -> Unit = {
      Logo(Modifier.size(24.dp))
  }

  internal val menuIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.Default.Menu, contentDescription = "Menu")
  }

  internal val addIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.Default.Add, contentDescription = "Add Ritual")
  }

  // Empty state shown when there are no rituals
  internal val emptyState: @Composable LazyItemScope.() -> Unit = {
      Column(modifier = Modifier.fillMaxWidth().padding(vertical = 48.dp), horizontalAlignment = Alignment.CenterHorizontally) {
          // The icon has a null content description, so accessibility services skip it and read
          // the two texts below instead.
          Icon(imageVector = Icons.Default.Add, contentDescription = null, modifier = Modifier.size(64.dp), tint = MaterialTheme.colorScheme.surfaceVariant)
          Spacer(modifier = Modifier.height(16.dp))
          Text(text = "No rituals yet", style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.onBackground)
          Spacer(modifier = Modifier.height(8.dp))
          Text(text = "Tap the + button to add your first habit.", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
      }
  }

  /**
   * All three headers call `SectionHeader` and differ only in the label text. Their
   * `LazyItemScope` receiver means they are meant to be emitted as lazy list items.
   */
  internal val morningHeader: @Composable LazyItemScope.() -> Unit = {
      SectionHeader("MORNING")
  }

  internal val dayHeader: @Composable LazyItemScope.() -> Unit = {
      SectionHeader("THROUGHOUT THE DAY")
  }

  internal val eveningHeader: @Composable LazyItemScope.() -> Unit = {
      SectionHeader("EVENING")
  }

  internal val titleLabel: @Composable () -> Unit = {
      Text(text = "Ritual Title")
  }

  internal val titlePlaceholder: @Composable () -> Unit = {
      Text(text = "e.g., Read 20 pages")
  }

  internal val timeLabel: @Composable () -> Unit = {
      Text(text = "Suggested Time (Optional)")
  }

  internal val timePlaceholder: @Composable () -> Unit = {
      Text(text = "e.g., 08:00")
  }

  /**
   * The `RowScope` receiver lets this be passed to a slot that lays out its content in a row, such
   * as a button's content.
   */
  internal val cancelText: @Composable RowScope.() -> Unit = {
      Text(text = "Cancel")
  }

  // Status checkbox: filled with a check when done, with a cross when missed, outlined otherwise
  internal val stateBox: @Composable AnimatedContentScope.(String) -> Unit = {
      val isDone: Boolean = it == "DONE"
      val isMissed: Boolean = it == "MISSED"
      Box(modifier = Modifier.size(24.dp).background(color = if (isDone) Color(4283215696) else if (isMissed) MaterialTheme.colorScheme.error else Color.Transparent, shape = RoundedCornerShape(6.dp)).border(width = 2.dp, color = if (isDone) Color(4283215696) else if (isMissed) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f), shape = RoundedCornerShape(6.dp)), contentAlignment = Alignment.Center) {
          // The status match is exact and case-sensitive. "DONE" gives a fixed-color fill and
          // border with a white check. "MISSED" gives the theme's error color with a white cross.
          // Any other value, such as "PENDING" or "done", gives a transparent box with an
          // `onSurfaceVariant` border at 0.5 alpha and no icon.
          if (isDone) {
            Icon(imageVector = Icons.Default.Check, contentDescription = "Done", modifier = Modifier.size(16.dp), tint = Color.White)
          } else {
            // This is reached only when the status is not "DONE". The two flags can never both be
            // true, because the string equals at most one of the values.
            if (isMissed) {
              Icon(imageVector = Icons.Default.Close, contentDescription = "Missed", modifier = Modifier.size(16.dp), tint = Color.White)
            }
          }
      }
  }

  internal val moreIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.Default.MoreVert, contentDescription = "More")
  }

  internal val editText: @Composable () -> Unit = {
      Text(text = "Edit")
  }

  /**
   * The edit and delete icons have no content description because their menu entries already carry
   * the "Edit" and "Delete" text.
   */
  internal val editIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.Default.Edit, contentDescription = null)
  }

  internal val deleteText: @Composable () -> Unit = {
      Text(text = "Delete", color = MaterialTheme.colorScheme.error)
  }

  /**
   * The icon uses the same error tint as `deleteText`, so the whole delete entry shows in the
   * error color.
   */
  internal val deleteIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.Default.Delete, contentDescription = null, tint = MaterialTheme.colorScheme.error)
  }
}
