/*
 * When invoked, passes the captured row's habit to the view model's deleteHabit.
 */
package com.example.ui.today

internal class DeleteDayHabit(private val viewModel: TodayViewModel, private val item: HabitItemUI) : Function0<Unit> {
    override fun invoke() {
        viewModel.deleteHabit(item.habit)
    }
}
