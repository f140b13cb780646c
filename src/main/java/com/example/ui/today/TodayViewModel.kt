package com.example.ui.today

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.local.DailyLogEntity
import com.example.data.local.HabitEntity
import com.example.data.repository.FeedRepository
import com.example.data.repository.HabitRepository
import com.example.data.repository.UserPreferencesRepository
import com.example.util.NotificationHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn

/**
 * Holds the Today screen state for a single ownerId. Every repository query and write below is
 * scoped to that ownerId.
 */
class TodayViewModel(
    private val context: Context,
    private val repository: HabitRepository,
    private val feedRepository: FeedRepository,
    private val preferences: UserPreferencesRepository,
    private val ownerId: String
) : ViewModel() {

    private val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    // Keep the currently selected date for Today logs
    private val _currentDate = MutableStateFlow(getTodayDate())
    
    // Whether the celebration has already been shown today
    private val _hasCelebratedToday = MutableStateFlow(false)
    val hasCelebratedToday: StateFlow<Boolean> = _hasCelebratedToday

    // Selected progress window for the calendar
    private val _selectedWindow = MutableStateFlow(ProgressWindow.WEEK)
    val selectedWindow: StateFlow<ProgressWindow> = _selectedWindow

    /**
     * Emits true until the stored preference arrives. WhileSubscribed(5000) keeps the upstream
     * alive for 5 s after the last subscriber leaves.
     */
    val hapticEnabled: StateFlow<Boolean> = preferences.hapticEnabled.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), true
    )
    /**
     * Emits "sections" until the stored preference arrives.
     */
    val habitGroupingStyle: StateFlow<String> = preferences.habitGroupingStyle.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), "sections"
    )

    // Combine today's active habits with today's logs
    val uiState: StateFlow<List<HabitItemUI>> = _currentDate.flatMapLatest { date ->
        combine(
            repository.getActiveHabits(ownerId),
            repository.getLogsForDate(ownerId, date)
        ) { habits, logs ->
            val logMap = logs.associateBy { it.habitId }
            habits.map { habit ->
                val state = logMap[habit.id]?.state ?: "UNDONE"
                HabitItemUI(
                    habit = habit,
                    state = state
                )
            }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Compute progress data for the given window.
     *
     * For each day in the last N days, counts the distinct active habits that
     * were done, out of the number of active habits. A day has data when any
     * log exists for it.
     */
    val progressData: StateFlow<List<DayProgress>> = selectedWindow.flatMapLatest { window ->
        val dateFmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val monthFmt = SimpleDateFormat("yyyy-MM", Locale.US)
        val days = window.days

        // Which calendar months do we need to fetch logs for?
        val monthsNeeded = linkedSetOf<String>()
        val monthCursor = Calendar.getInstance()
        // Walks back one day per window day and keeps each distinct "yyyy-MM" key. For example, a
        // 7-day window ending on the 3rd needs both the current and the previous month.
        repeat(days) {
            monthsNeeded += monthFmt.format(monthCursor.time)
            monthCursor.add(Calendar.DAY_OF_YEAR, -1)
        }

        // Build the list of calendar dates for the window (oldest first).
        val today = Calendar.getInstance()
        val windowStart = (today.clone() as Calendar).apply {
            // Moves the start back days - 1, so that counting today the window spans `days`
            // calendar days.
            add(Calendar.DAY_OF_YEAR, -(days - 1))
        }

        val dates = mutableListOf<String>()
        val cursor = windowStart.clone() as Calendar
        while (!cursor.after(today)) {
            dates += dateFmt.format(cursor.time)
            cursor.add(Calendar.DAY_OF_YEAR, 1)
        }

        // First flow is the active habit list, the rest are the month logs.
        combine(
            listOf<Flow<List<Any>>>(repository.getActiveHabits(ownerId)) +
                monthsNeeded.map { month -> repository.getLogsForMonth(ownerId, month) }
        ) { lists ->
            @Suppress("UNCHECKED_CAST")
            val activeHabits = lists[0] as List<HabitEntity>
            @Suppress("UNCHECKED_CAST")
            val allLogs = lists.drop(1).flatMap { it as List<DailyLogEntity> }

            val activeIds = activeHabits.map { it.id }.toSet()
            val logsByDate = allLogs.groupBy { it.date }

            dates.map { iso ->
                val logsForDate = logsByDate[iso] ?: emptyList()
                // Only DONE logs for habits that are still active count, and each habit counts
                // once per date. This keeps done at or below total.
                val done = logsForDate
                    .filter { it.state == "DONE" && it.habitId in activeIds }
                    .map { it.habitId }
                    .distinct() // no double-counting
                // hasLogs is true for any log on the date, including MISSED or UNDONE logs and
                // logs of inactive habits.
                DayProgress(
                    date = iso,
                    done = done.size,
                    total = activeHabits.size,
                    hasLogs = logsForDate.isNotEmpty()
                )
            }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Per-habit stats for the *selected* progress window.
     *
     * Each entry gives the number of completed days and a dot score (1 done, 0 not),
     * one entry per day of the window.
     */
    val habitProgressStats: StateFlow<Map<String, HabitProgressStat>> = selectedWindow.flatMapLatest { window ->
        val dateFmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val monthFmt = SimpleDateFormat("yyyy-MM", Locale.US)
        val days = window.days

        val monthsNeeded = linkedSetOf<String>()
        val monthCursor = Calendar.getInstance()
        repeat(days) {
            monthsNeeded += monthFmt.format(monthCursor.time)
            monthCursor.add(Calendar.DAY_OF_YEAR, -1)
        }

        // Build ordered list of ISO date strings for the window.
        val today = Calendar.getInstance()
        val windowStart = (today.clone() as Calendar).apply {
            add(Calendar.DAY_OF_YEAR, -(days - 1))
        }
        val dates = mutableListOf<String>()
        val cursor = windowStart.clone() as Calendar
        while (!cursor.after(today)) {
            dates += dateFmt.format(cursor.time)
            cursor.add(Calendar.DAY_OF_YEAR, 1)
        }

        combine(
            listOf<Flow<List<Any>>>(repository.getActiveHabits(ownerId)) +
                monthsNeeded.map { month -> repository.getLogsForMonth(ownerId, month) }
        ) { lists ->
            @Suppress("UNCHECKED_CAST")
            val habits = lists[0] as List<HabitEntity>
            @Suppress("UNCHECKED_CAST")
            val allLogs = lists.drop(1).flatMap { it as List<DailyLogEntity> }

            habits.associate { habit ->
                val habitLogs = allLogs
                    .filter { it.habitId == habit.id }
                    .associateBy { it.date }

                // A date with no log, or with any state other than DONE, gives a false dot. If one
                // date has several logs, associateBy keeps the last one.
                val dotPattern = dates.map { iso -> habitLogs[iso]?.state == "DONE" }
                val completedDays = dotPattern.count { it }

                habit.id to HabitProgressStat(
                    doneCount = completedDays,
                    totalDays = days,
                    recentScores = dotPattern.map { if (it) 1 else 0 }
                )
            }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    fun getTodayDate(): String = dateFormatter.format(Date())

    fun setHasCelebratedToday(value: Boolean) {
        _hasCelebratedToday.value = value
    }

    fun selectWindow(window: ProgressWindow) {
        _selectedWindow.value = window
    }

    init {
        // Move on to the new day at midnight, so a screen left open shows and writes that day's
        // logs.
        viewModelScope.launch(Dispatchers.Default) {
            while (true) {
                val midnight = Calendar.getInstance().apply {
                    add(Calendar.DAY_OF_YEAR, 1)
                    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
                }
                delay(midnight.timeInMillis - System.currentTimeMillis())
                _currentDate.value = getTodayDate()
            }
        }

        // Restore the user's data in the background.
        viewModelScope.launch(Dispatchers.IO) {
            // A failed restore is only logged, so the screen keeps running on whatever data is
            // stored locally.
            try {
                repository.restoreUserData(ownerId)
            } catch (t: Throwable) {
                Log.e("TodayViewModel", "Failed restoring user data on init", t)
            }
        }

        // Keep habit reminders in sync with the active habits
        viewModelScope.launch {
            uiState.collect { state ->
                state.forEach { item ->
                    val h = item.habit
                    // This runs for every habit on each emission. A habit with no time, or one
                    // that is inactive, has its reminder cancelled instead.
                    if (h.suggestedTime != null && h.isActive) {
                        NotificationHelper.scheduleHabitReminder(context, h.id, h.title, h.suggestedTime)
                    } else {
                        NotificationHelper.cancelHabitReminder(context, h.id)
                    }
                }
            }
        }
    }

    /**
     * Cycle the habit's state for the current date and publish it to the feed.
     */
    fun toggleHabitState(habitId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val date = _currentDate.value
            // uiState stays subscribed for the ViewModel's lifetime because of the collector in
            // init, so its value is current. A habit not in the list yet makes this toggle
            // silently do nothing.
            val currentItem = uiState.value.find { it.habit.id == habitId } ?: return@launch

            // Determine new state before applying so we can capture it for the post.
            val newState = when (currentItem.state) {
                "UNDONE" -> "DONE"
                "DONE" -> "MISSED"
                "MISSED" -> "UNDONE"
                else -> "UNDONE"
            }

            // Ensure the toggle + publish completes even if the ViewModel is
            // cleared right after this call.
            withContext(NonCancellable) {
                // The log is written before the feed event is built. If the write throws, nothing
                // is published.
                repository.updateHabitLog(ownerId, date, habitId, newState)

                // Resolve display name: prefer the display name, then the
                // username, then fall back to a generic label.
                val name = preferences.displayName.first().ifBlank {
                    preferences.username.first().ifBlank { "Someone" }
                }
                // Prefer the small cached thumbnail; fall back to the full-size image.
                val thumbUrl = preferences.photoThumbUrl.first().ifBlank {
                    preferences.profileImageUrl.first()
                }

                feedRepository.publishEvent(
                    actorUid   = ownerId,
                    actorName  = name,
                    actorPhoto = thumbUrl,
                    habitTitle = currentItem.habit.title,
                    date      = date,
                    state     = newState
                )
            }
        }
    }

    /** Add a new habit at the end of the list. */
    fun addHabit(title: String, suggestedTime: String?) {
        viewModelScope.launch {
            val current = repository.getHabitCount(ownerId)
            val timeOfDay = suggestedTime?.let {
                val parts = it.split(":")
                // Only the hour before the first colon is used. "07:30" maps to morning, "14:00"
                // to afternoon and "18:00" to evening. A non-numeric hour counts as 12 and so maps
                // to afternoon. A time with no colon, or no time at all, maps to "day".
                if (parts.size >= 2) {
                    val hour = parts[0].toIntOrNull() ?: 12
                    if (hour < 12) "morning" else if (hour < 18) "afternoon" else "evening"
                } else "day"
            } ?: "day"

            val newHabit = HabitEntity(
                id = UUID.randomUUID().toString(),
                title = title,
                category = timeOfDay,
                suggestedTime = suggestedTime,
                isCore = false,
                isActive = true,
                sortOrder = current + 1,
                ownerId = ownerId
            )
            repository.addHabit(newHabit)
        }
    }

    /** Update an existing habit. */
    fun updateHabit(habit: HabitEntity) {
        viewModelScope.launch {
            repository.updateHabit(habit)
        }
    }

    /** Delete an existing habit. */
    fun deleteHabit(habit: HabitEntity) {
        viewModelScope.launch {
            repository.deleteHabit(habit)
            NotificationHelper.cancelHabitReminder(context, habit.id)
        }
    }

    class Factory(
        private val context: Context,
        private val repository: HabitRepository,
        private val feedRepository: FeedRepository,
        private val preferences: UserPreferencesRepository,
        private val ownerId: String
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Only TodayViewModel or one of its supertypes can be requested. Any other class
            // throws.
            if (modelClass.isAssignableFrom(TodayViewModel::class.java)) {
                return TodayViewModel(context, repository, feedRepository, preferences, ownerId) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
