/*
 * Computes a per-day completion status for one calendar month of the owner's habits. The month's
 * logs and active habits are combined, and the result is republished whenever either flow changes.
 * loadMonthData replaces any earlier month's collection, so only the latest requested month
 * updates monthScores.
 */
package com.example.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.local.DailyLogEntity
import com.example.data.local.HabitEntity
import com.example.data.repository.HabitRepository
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class JournalViewModel(
    private val repository: HabitRepository,
    private val ownerId: String
) : ViewModel() {

    private val _monthScores = MutableStateFlow<List<DailyScore>>(emptyList())
    val monthScores: StateFlow<List<DailyScore>> = _monthScores
    
    /**
     * Only one month's collection runs at a time. It is cancelled before a new month starts.
     */
    private var loadJob: kotlinx.coroutines.Job? = null
    
    /**
     * Builds the year-month key passed to getLogsForMonth, in ASCII digits as the stored dates are.
     */
    private val formatter = SimpleDateFormat("yyyy-MM", Locale.US)
    private val fullFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    init {
        // Starts on the current month, so monthScores fills without the screen asking.
        loadMonthData(Calendar.getInstance())
    }

    fun loadMonthData(calendar: Calendar) {
        val monthStr = formatter.format(calendar.time)
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            combine(
                repository.getActiveHabits(ownerId),
                repository.getLogsForMonth(ownerId, monthStr)
            ) { habits, logs ->
                calculateScores(calendar, habits, logs)
            }.collect { scores ->
                _monthScores.value = scores
            }
        }
    }

    /**
     * Example with 10 habits: 10 done gives PERFECT, 7 gives GOOD since 7 >= 7.0, 6 gives LOW,
     * logs with none done give MISSED, and no logs give NONE.
     */
    fun calculateScores(
        calendar: Calendar,
        habits: List<HabitEntity>,
        logs: List<DailyLogEntity>
    ): List<DailyScore> {
        val totalHabits = habits.size
        // With no active habits there is no denominator, so the month shows no days at all.
        if (totalHabits == 0) return emptyList()

        val maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, hence +1 to match stored dates.
        val month = calendar.get(Calendar.MONTH) + 1
        
        val scores = mutableListOf<DailyScore>()
        val logsByDate = logs.groupBy { it.date }

        for (d in 1..maxDays) {
            val dayStr = String.format(Locale.US, "%04d-%02d-%02d", year, month, d)
            val dayLogs = logsByDate[dayStr] ?: emptyList()
            
            // Counts every DONE log that day, whether or not its habit is still active.
            val completed = dayLogs.count { it.state == "DONE" }
            val status = when {
                dayLogs.isEmpty() -> DayStatus.NONE
                completed == totalHabits -> DayStatus.PERFECT
                completed >= totalHabits * 0.7 -> DayStatus.GOOD
                completed > 0 -> DayStatus.LOW
                else -> DayStatus.MISSED
            }
            
            scores.add(DailyScore(dayStr, d, status, completed, totalHabits))
        }
        
        return scores
    }

    class Factory(
        private val repository: HabitRepository,
        private val ownerId: String
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(JournalViewModel::class.java)) {
                return JournalViewModel(repository, ownerId) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
