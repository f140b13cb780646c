/*
 * On invoke, writes the item's habit into the shared MutableState, marking it as the habit to
 * edit.
 */
package com.example.ui.today

import androidx.compose.runtime.MutableState
import com.example.data.local.HabitEntity

internal class EditDayHabit(private val item: HabitItemUI, private val habitToEdit: MutableState<HabitEntity?>) : Function0<Unit> {
    override fun invoke() {
        habitToEdit.value = item.habit
    }
}
