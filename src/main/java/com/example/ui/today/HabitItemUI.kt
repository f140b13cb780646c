/*
 * Pairs a HabitEntity with its state, which is stored as a plain string.
 */
package com.example.ui.today

import com.example.data.local.HabitEntity

data class HabitItemUI(
    val habit: HabitEntity,
    val state: String
)
