/*
 * Calls TodayViewModel.deleteHabit with the held item's habit each time it is invoked.
 */
package com.example.ui.today

internal class DeletePlainListHabit(private val viewModel: TodayViewModel, private val item: HabitItemUI) : Function0<Unit> {
    override fun invoke() {
        viewModel.deleteHabit(item.habit)
    }
}
