/*
 * Invoking this callback hands the stored item's habit to deleteHabit.
 */
package com.example.ui.today

internal class DeleteEveningHabit(private val viewModel: TodayViewModel, private val item: HabitItemUI) : Function0<Unit> {
    override fun invoke() {
        viewModel.deleteHabit(item.habit)
    }
}
