/*
 * Invoking writes item.habit into the shared MutableState, replacing any habit previously chosen
 * for editing.
 */
package com.example.ui.today

import androidx.compose.runtime.MutableState
import com.example.data.local.HabitEntity

internal class EditMorningHabit(private val item: HabitItemUI, private val habitToEdit: MutableState<HabitEntity?>) : Function0<Unit> {
    override fun invoke() {
        habitToEdit.value = item.habit
    }
}
