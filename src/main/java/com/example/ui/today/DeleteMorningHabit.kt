/*
 * On invoke, calls deleteHabit on the view model with the item's habit.
 */
package com.example.ui.today

internal class DeleteMorningHabit(private val viewModel: TodayViewModel, private val item: HabitItemUI) : Function0<Unit> {
    override fun invoke() {
        viewModel.deleteHabit(item.habit)
    }
}
