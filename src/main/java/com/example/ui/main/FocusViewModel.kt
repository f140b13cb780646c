/*
 * Runs a countdown focus timer whose work length comes from a preferences repository, exposing its
 * state to the UI as read-only flows. The init block collects the saved work and break durations,
 * and a new work value also resets the remaining time while the timer is stopped. startPause
 * starts or cancels a coroutine that ticks once per second; reaching zero counts a session and
 * raises a completion flag, which dismissComplete clears before calling reset. updateSettings
 * saves new durations through the repository and applies them locally at once.
 */
package com.example.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.repository.UserPreferencesRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class FocusViewModel(private val userPreferencesRepository: UserPreferencesRepository) : ViewModel() {

    private val _settings = MutableStateFlow(FocusSettings())
    val settings: StateFlow<FocusSettings> = _settings

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying

    /**
     * Holds seconds, starting at 25 minutes (1500) until the repository's first work value
     * replaces it.
     */
    private val _timeLeft = MutableStateFlow(25 * 60)
    val timeLeft: StateFlow<Int> = _timeLeft

    private val _completedSessions = MutableStateFlow(0)
    val completedSessions: StateFlow<Int> = _completedSessions

    private val _sessionComplete = MutableStateFlow(false)
    val sessionComplete: StateFlow<Boolean> = _sessionComplete

    private var timerJob: Job? = null

    init {
        viewModelScope.launch {
            userPreferencesRepository.focusWorkDuration.collect { workMinutes ->
                _settings.value = _settings.value.copy(workMinutes = workMinutes)
                // Skipped while running, so a preference emission mid-countdown does not restart
                // the clock.
                if (!_isPlaying.value) {
                    _timeLeft.value = workMinutes * 60
                }
            }
        }
        viewModelScope.launch {
            userPreferencesRepository.focusBreakDuration.collect { breakMinutes ->
                _settings.value = _settings.value.copy(breakMinutes = breakMinutes)
            }
        }
    }

    fun startPause() {
        if (_isPlaying.value) {
            _isPlaying.value = false
            timerJob?.cancel()
        } else {
            _isPlaying.value = true
            timerJob = viewModelScope.launch {
                // The loop checks _isPlaying on every tick, so a pause also ends it.
                while (_timeLeft.value > 0 && _isPlaying.value) {
                    delay(1000L)
                    // coerceAtLeast keeps the count from going below zero.
                    _timeLeft.value = (_timeLeft.value - 1).coerceAtLeast(0)
                }
                // Counts a session only if the countdown reached zero while still playing, not
                // after a pause or reset.
                if (_timeLeft.value == 0 && _isPlaying.value) {
                    _isPlaying.value = false
                    _completedSessions.value += 1
                    _sessionComplete.value = true
                }
            }
        }
    }

    fun reset() {
        timerJob?.cancel()
        _isPlaying.value = false
        // For example, 30 work minutes gives 1800 seconds.
        _timeLeft.value = _settings.value.workMinutes * 60
        _sessionComplete.value = false
    }

    fun dismissComplete() {
        _sessionComplete.value = false
        reset()
    }

    fun updateSettings(workMinutes: Int, breakMinutes: Int) {
        viewModelScope.launch {
            userPreferencesRepository.setFocusWorkDuration(workMinutes)
            userPreferencesRepository.setFocusBreakDuration(breakMinutes)
        }
        // Set immediately rather than after the launched writes, so reset below uses the new work
        // length.
        _settings.value = FocusSettings(workMinutes, breakMinutes)
        reset()
    }

    fun resetSessions() {
        _completedSessions.value = 0
    }

    class Factory(private val userPreferencesRepository: UserPreferencesRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Returns a FocusViewModel whatever class is requested, so the cast is unchecked.
            return FocusViewModel(userPreferencesRepository) as T
        }
    }
}
