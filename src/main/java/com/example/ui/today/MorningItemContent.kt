/*
 * Draws one morning habit row in a lazy list. The entry at index i is cast to HabitItemUI, and
 * toggle, edit and delete callbacks are built for it. HabitRow then receives those callbacks
 * together with the haptic flag and an animateItem placement modifier.
 */
package com.example.ui.today

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.example.data.local.HabitEntity

internal class MorningItemContent(private val items: List<Any?>, private val viewModel: TodayViewModel, private val hapticEnabled: State<Boolean>, private val habitToEdit: MutableState<HabitEntity?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i] as HabitItemUI
        val haptic = hapticEnabled.value
        // Each callback is remembered under its keys, so recompositions reuse it until those keys
        // change.
        val onToggle = remember(viewModel, item) { ToggleMorningHabit(viewModel, item) }
        val onEdit = remember(item) { EditMorningHabit(item, habitToEdit) }
        val onDelete = remember(viewModel, item) { DeleteMorningHabit(viewModel, item) }
        HabitRow(item, haptic, onToggle, onEdit, onDelete, with(scope) { Modifier.animateItem() })
    }
}
