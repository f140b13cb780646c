package com.example.ui.main

/**
 * How a day went: all habits done, 70 % or more, some, none done, or no logs at all.
 */
enum class DayStatus { NONE, PERFECT, GOOD, LOW, MISSED }
