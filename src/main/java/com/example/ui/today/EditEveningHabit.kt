/*
 * Puts the item's habit into habitToEdit when invoked; composables reading that state recompose
 * with it.
 */
package com.example.ui.today

import androidx.compose.runtime.MutableState
import com.example.data.local.HabitEntity

internal class EditEveningHabit(private val item: HabitItemUI, private val habitToEdit: MutableState<HabitEntity?>) : Function0<Unit> {
    override fun invoke() {
        habitToEdit.value = item.habit
    }
}
