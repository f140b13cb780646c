/*
 * When invoked, calls the view model's toggleHabitState with the item's habit id.
 */
package com.example.ui.today

internal class ToggleDayHabit(private val viewModel: TodayViewModel, private val item: HabitItemUI) : Function0<Unit> {
    override fun invoke() {
        viewModel.toggleHabitState(item.habit.id)
    }
}
