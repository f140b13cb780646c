/*
 * Holds one date's done and total counts. getRate returns done/total clamped to 0–1, and 0 when
 * total is 0.
 */
package com.example.ui.today

data class DayProgress(
    val date: String,
    val done: Int,
    val total: Int,
    val hasLogs: Boolean
) {
    fun getRate(): Float {
        if (total == 0) return 0f
        return (done.toFloat() / total.toFloat()).coerceIn(0f, 1f)
    }
}
