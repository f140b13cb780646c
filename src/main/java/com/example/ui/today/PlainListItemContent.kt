/*
 * Builds the habit row for a single index of a lazy list, pairing the entry with remembered
 * toggle, edit and delete callbacks. Because the haptic flag is read through its State delegate, a
 * change to that flag recomposes the row.
 */
package com.example.ui.today

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.example.data.local.HabitEntity

internal class PlainListItemContent(
    private val items: List<*>,
    private val viewModel: TodayViewModel,
    private val hapticEnabledDelegate: State<Boolean>,
    private val habitToEditDelegate: MutableState<HabitEntity?>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Fails with an exception when the index is out of bounds or the entry is not a
        // HabitItemUI.
        val item = items[index] as HabitItemUI
        val hapticEnabled by hapticEnabledDelegate
        val onToggle: () -> Unit = remember(viewModel, item) { TogglePlainListHabit(viewModel, item) }
        val onEdit: () -> Unit =
            remember(item) { EditPlainListHabit(item, habitToEditDelegate) }
        // Keyed on viewModel and item, so a new callback is made only when one of them changes.
        val onDelete: () -> Unit = remember(viewModel, item) { DeletePlainListHabit(viewModel, item) }
        HabitRow(
            item = item,
            hapticEnabled = hapticEnabled,
            onToggle = onToggle,
            onEdit = onEdit,
            onDelete = onDelete,
            modifier = with(scope) { Modifier.animateItem() }
        )
    }
}
