/*
 * Adapts one lazy-list element, cast to HabitItemUI, into a ByHabitItem row. It looks up that
 * habit's progress in a shared stats map and falls back to the selected window when the habit has
 * no entry.
 */
package com.example.ui.today

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue

internal class ByHabitItemContent(
    private val items: List<*>,
    private val habitProgressStatsDelegate: State<Map<String, HabitProgressStat>>,
    private val selectedWindowDelegate: State<ProgressWindow>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // items is untyped, so an element of any other type makes this cast throw
        // ClassCastException.
        val item = items[index] as HabitItemUI
        // Reading both State delegates during composition makes the row recompose when the stats
        // map or the selected window changes.
        val habitProgressStats by habitProgressStatsDelegate
        // Null when the map has no entry for this habit id; the fallbacks below cover that case.
        val stats: HabitProgressStat? = habitProgressStats[item.habit.id]
        val selectedWindow by selectedWindowDelegate
        // A habit without stats shows zero completions, for example 0 of 7.
        val doneCount: Int = stats?.doneCount ?: 0
        // Without stats for this habit, the whole selected window counts as its span
        val totalDays: Int = stats?.totalDays ?: selectedWindow.days
        val habitTitle: String = item.habit.title
        // Without stats the score history is empty, never null.
        val recentScores: List<Int> = stats?.recentScores ?: emptyList()
        ByHabitItem(
            habitTitle = habitTitle,
            doneCount = doneCount,
            totalDays = totalDays,
            recentScores = recentScores
        )
    }
}
