package com.example.ui.today

/**
 * The span of days the progress section covers, today included.
 */
enum class ProgressWindow(val days: Int) {
    WEEK(7),
    MONTH(30)
}
