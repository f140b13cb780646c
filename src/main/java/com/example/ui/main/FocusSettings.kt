/*
 * Work and break durations in minutes, defaulting to 25 and 5.
 */
package com.example.ui.main

data class FocusSettings(
    val workMinutes: Int = 25,
    val breakMinutes: Int = 5
)
