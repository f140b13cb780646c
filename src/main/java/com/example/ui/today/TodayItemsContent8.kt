package com.example.ui.today

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

private class TodayItemsContent8(
    private val items: List<*>,
    private val viewModel: TodayViewModel,
    private val hapticEnabledDelegate: State<Boolean>,
    private val habitToEditDelegate: MutableState<*>
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(p1: LazyItemScope, p2: Int) {
        // Throws ClassCastException if items holds anything other than HabitItemUI.
        val item = items[p2] as HabitItemUI
        // Reading the state here makes a haptic change recompose this row.
        val hapticEnabled by hapticEnabledDelegate
        // Keyed on item so a changed item builds a new callback rather than keeping one bound to
        // the old item.
        val onToggle: () -> Unit = remember(viewModel, item) { TodayScreen4_1_1_1_5_1_1(viewModel, item) }
        val onEdit: () -> Unit =
            remember(item) { TodayScreen4_1_1_1_5_2_1(item, habitToEditDelegate) }
        val onArchive: () -> Unit = remember(viewModel, item) { TodayScreen4_1_1_1_5_3_1(viewModel, item) }
        HabitRow(
            item = item,
            hapticEnabled = hapticEnabled,
            onToggle = onToggle,
            onEdit = onEdit,
            onArchive = onArchive,
            modifier = with(p1) { Modifier.animateItem() }
        )
    }
}
