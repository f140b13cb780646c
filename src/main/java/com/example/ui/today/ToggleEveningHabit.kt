/*
 * Calls toggleHabitState on TodayViewModel with the id of the item's habit.
 */
package com.example.ui.today

internal class ToggleEveningHabit(private val viewModel: TodayViewModel, private val item: HabitItemUI) : Function0<Unit> {
    override fun invoke() {
        viewModel.toggleHabitState(item.habit.id)
    }
}
