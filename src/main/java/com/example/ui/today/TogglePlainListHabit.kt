/*
 * Passes item.habit.id to toggleHabitState each time this callback is invoked.
 */
package com.example.ui.today

internal class TogglePlainListHabit(private val viewModel: TodayViewModel, private val item: HabitItemUI) : Function0<Unit> {
    override fun invoke() {
        viewModel.toggleHabitState(item.habit.id)
    }
}
