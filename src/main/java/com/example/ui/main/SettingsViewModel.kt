/*
 * Exposes stored user settings to the UI as StateFlows and writes changes back through
 * UserPreferencesRepository, and can also ask HabitRepository to restore default habits. Each
 * repository flow is turned into a StateFlow with stateIn in viewModelScope, so a reader gets the
 * hard-coded default until the repository first emits. Each setter launches a coroutine that calls
 * the matching repository setter and returns nothing. The new value shows up in the StateFlows
 * only when the repository flow emits it again. The nested Factory builds the view model from both
 * repositories.
 */
package com.example.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.repository.HabitRepository
import com.example.data.repository.UserPreferencesRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class SettingsViewModel(
    private val userPreferencesRepository: UserPreferencesRepository,
    private val habitRepository: HabitRepository?
) : ViewModel() {

    /**
     * WhileSubscribed(5000) keeps collecting from the repository for 5 seconds after the last
     * collector leaves, so a brief gap between collectors does not restart the upstream. The
     * StateFlow keeps its last value in either case.
     */
    val notificationEnabled: StateFlow<Boolean> = userPreferencesRepository.notificationEnabled
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val notificationTime: StateFlow<String> = userPreferencesRepository.notificationTime
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "20:00")

    val is24HourFormat: StateFlow<Boolean> = userPreferencesRepository.is24HourFormat
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val hapticEnabled: StateFlow<Boolean> = userPreferencesRepository.hapticEnabled
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val focusWorkDuration: StateFlow<Int> = userPreferencesRepository.focusWorkDuration
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 25)

    val focusBreakDuration: StateFlow<Int> = userPreferencesRepository.focusBreakDuration
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 5)

    val habitGroupingStyle: StateFlow<String> = userPreferencesRepository.habitGroupingStyle
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "sections")

    val friendSortOrder: StateFlow<String> = userPreferencesRepository.friendSortOrder
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "name")

    val reminderPhrase: StateFlow<String> = userPreferencesRepository.reminderPhrase
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "Time to check in")

    val quietDays: StateFlow<Set<Int>> = userPreferencesRepository.quietDays
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptySet())

    /**
     * Returns at once; the write runs later in viewModelScope and is cancelled along with that
     * scope.
     */
    fun setNotificationEnabled(enabled: Boolean) {
        viewModelScope.launch {
            userPreferencesRepository.setNotificationEnabled(enabled)
        }
    }

    fun setNotificationTime(time: String) {
        viewModelScope.launch {
            userPreferencesRepository.setNotificationTime(time)
        }
    }

    fun setIs24HourFormat(enabled: Boolean) {
        viewModelScope.launch {
            userPreferencesRepository.setIs24HourFormat(enabled)
        }
    }

    fun setHapticEnabled(enabled: Boolean) {
        viewModelScope.launch {
            userPreferencesRepository.setHapticEnabled(enabled)
        }
    }

    fun setFocusWorkDuration(minutes: Int) {
        viewModelScope.launch {
            userPreferencesRepository.setFocusWorkDuration(minutes)
        }
    }

    fun setFocusBreakDuration(minutes: Int) {
        viewModelScope.launch {
            userPreferencesRepository.setFocusBreakDuration(minutes)
        }
    }

    fun setHabitGroupingStyle(style: String) {
        viewModelScope.launch {
            userPreferencesRepository.setHabitGroupingStyle(style)
        }
    }

    fun setFriendSortOrder(order: String) {
        viewModelScope.launch {
            userPreferencesRepository.setFriendSortOrder(order)
        }
    }

    fun setReminderPhrase(phrase: String) {
        viewModelScope.launch {
            userPreferencesRepository.setReminderPhrase(phrase)
        }
    }

    /**
     * Builds the new set from the value cached in quietDays and writes the whole set back. For
     * example, with {1, 3} cached, toggling 3 writes {1} and toggling 5 writes {1, 3, 5}.
     */
    fun toggleQuietDay(day: Int) {
        viewModelScope.launch {
            val current = quietDays.value.toMutableSet()
            if (current.contains(day)) current.remove(day) else current.add(day)
            userPreferencesRepository.setQuietDays(current)
        }
    }

    /**
     * When habitRepository is null, the safe call skips the restore, yet onComplete still runs.
     * When a repository is present, onComplete runs only after restoreDefaultHabits returns.
     */
    fun restoreDefaultHabits(myUid: String, onComplete: () -> Unit) {
        viewModelScope.launch {
            habitRepository?.restoreDefaultHabits(myUid)
            onComplete()
        }
    }

    class Factory(
        private val userPreferencesRepository: UserPreferencesRepository,
        private val habitRepository: HabitRepository?
    ) : ViewModelProvider.Factory {
        /**
         * create ignores modelClass and always builds a SettingsViewModel, so the unchecked cast
         * only holds when the requested class is SettingsViewModel or a supertype of it.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return SettingsViewModel(userPreferencesRepository, habitRepository) as T
        }
    }
}
