/*
 * Holds a habit's done count, its totalDays, and a list of recent integer scores.
 */
package com.example.ui.today

data class HabitProgressStat(
    val doneCount: Int,
    val totalDays: Int,
    val recentScores: List<Int>
)
