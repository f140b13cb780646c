/*
 * Selects this item's habit for editing by assigning it to the shared habitToEdit state when
 * invoked.
 */
package com.example.ui.today

import androidx.compose.runtime.MutableState
import com.example.data.local.HabitEntity

internal class EditPlainListHabit(private val item: HabitItemUI, private val habitToEdit: MutableState<HabitEntity?>) : Function0<Unit> {
    override fun invoke() {
        habitToEdit.value = item.habit
    }
}
