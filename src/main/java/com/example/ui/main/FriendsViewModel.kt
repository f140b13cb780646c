package com.example.ui.main

import com.example.data.local.FeedEventEntity

/**
 * Exact, case-sensitive match against either a core id or a core title; surrounding spaces are not
 * trimmed.
 */
fun isDefaultCoreHabit(title: String): Boolean {
    val coreIds = setOf(
        "core_1",
        "core_2",
        "core_3",
        "core_4",
        "core_5",
        "core_6",
        "core_7",
        "core_8",
        "core_9",
        "core_10",
        "core_11",
        "core_12",
        "core_13",
        "core_14"
    )
    val coreTitles = setOf(
        "Wake up at 4:30 AM",
        "Drink two glasses of water before brushing",
        "Brush, freshen up, perform ablution",
        "Morning prayer",
        "Eat black seed and honey after prayer",
        "Read at least 10 pages",
        "30 minutes outdoor walk + free-hand exercise",
        "Shower + breakfast",
        "No added sugar all day",
        "No fried food",
        "Wash face/hands multiple times, ablution",
        "Dinner finished by 8:30–9:00 PM",
        "Post-dinner walk, ideally combined with Isha prayer",
        "Sleep by 10:00–10:30 PM, no screens 1 hour before"
    )
    return title in coreIds || title in coreTitles
}

/**
 * A title counts as unusable when, after trimming, it is blank, a hyphenated UUID, or starts with
 * hab_.
 */
fun isRawUuidOrDeletedHabitTitle(title: String): Boolean {
    val trimmed = title.trim()
    if (trimmed.isBlank()) return true
    // Hyphenated 8-4-4-4-12 hex UUID.
    val uuidRegex = Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")
    if (uuidRegex.matches(trimmed)) return true
    // Raw habit id left as the title (hab_ prefix).
    if (trimmed.startsWith("hab_")) return true
    return false
}

fun filterEventsForCustomizedUsers(list: List<FeedEventEntity>): List<FeedEventEntity> {
    // Unusable titles are dropped before grouping, so an actor whose custom events all have such
    // titles falls back to their default events.
    val validEvents = list.filterNot { isRawUuidOrDeletedHabitTitle(it.habitTitle) }
    val grouped = validEvents.groupBy { it.actorUid }
    val filtered = mutableListOf<FeedEventEntity>()
    for ((_, actorEvents) in grouped) {
        // If the actor has at least one custom habit event, keep only the custom habit events.
        val hasCustomEvent = actorEvents.any { !isDefaultCoreHabit(it.habitTitle) }
        if (hasCustomEvent) {
            filtered.addAll(actorEvents.filter { !isDefaultCoreHabit(it.habitTitle) })
        } else {
            // Otherwise, keep all of the actor's default habit events
            filtered.addAll(actorEvents)
        }
    }
    // Group order is discarded: newest first by createdAtMs, and ties keep their grouped order
    // because the sort is stable.
    return filtered.sortedByDescending { it.createdAtMs }
}
