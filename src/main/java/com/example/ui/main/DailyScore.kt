/*
 * Immutable per-day record pairing a DayStatus with done and total counts.
 */
package com.example.ui.main

data class DailyScore(
    val date: String,
    val dayOfMonth: Int,
    val status: DayStatus,
    val doneCount: Int,
    val totalHabits: Int
)
