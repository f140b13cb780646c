/*
 * On invoke, asks the view model to toggle the habit matching this item's id.
 */
package com.example.ui.today

internal class ToggleMorningHabit(private val viewModel: TodayViewModel, private val item: HabitItemUI) : Function0<Unit> {
    override fun invoke() {
        viewModel.toggleHabitState(item.habit.id)
    }
}
