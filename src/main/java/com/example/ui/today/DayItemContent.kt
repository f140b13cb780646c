/*
 * Turns one lazy-list element into a HabitRow with its haptic setting and toggle, edit and delete
 * handlers, remembered per item so the row keeps stable callbacks across recompositions.
 */
package com.example.ui.today

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.example.data.local.HabitEntity

internal class DayItemContent(private val items: List<Any?>, private val viewModel: TodayViewModel, private val hapticEnabled: State<Boolean>, private val habitToEdit: MutableState<HabitEntity?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The cast fails with ClassCastException for any element that isn't a HabitItemUI.
        val item = items[i] as HabitItemUI
        // Reading the state during composition subscribes this item to haptic changes.
        val haptic = hapticEnabled.value
        // Keyed on viewModel and item, so a changed item builds fresh handlers while an equal one
        // reuses them.
        val onToggle = remember(viewModel, item) { ToggleDayHabit(viewModel, item) }
        // onEdit is keyed on item only, so habitToEdit is captured on first remember.
        val onEdit = remember(item) { EditDayHabit(item, habitToEdit) }
        val onDelete = remember(viewModel, item) { DeleteDayHabit(viewModel, item) }
        // animateItem is a LazyItemScope extension, hence the with(scope).
        HabitRow(item, haptic, onToggle, onEdit, onDelete, with(scope) { Modifier.animateItem() })
    }
}
