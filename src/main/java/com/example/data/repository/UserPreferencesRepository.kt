package com.example.data.repository

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Every read is a Flow mapped from dataStore.data, so it re-emits after a write to any key, not
 * just its own, and may repeat equal values.
 */
class UserPreferencesRepository(private val dataStore: DataStore<Preferences>) {

    /**
     * The string passed to each key is the name on disk; renaming it makes previously stored
     * values unreadable.
     */
    private val IS_DARK_MODE = booleanPreferencesKey("is_dark_mode")
    private val HAS_SEEN_ONBOARDING = booleanPreferencesKey("has_seen_onboarding")
    private val DISPLAY_NAME = stringPreferencesKey("display_name")
    private val EMAIL = stringPreferencesKey("email")
    private val PROFILE_IMAGE_URL = stringPreferencesKey("profile_image_url")
    private val PHOTO_THUMB_URL = stringPreferencesKey("photo_thumb_url")
    private val USERNAME = stringPreferencesKey("username")
    private val INVITE_CODE = stringPreferencesKey("invite_code")
    private val PENDING_INVITE_CODE = stringPreferencesKey("pending_invite_code")
    private val NOTIFICATION_ENABLED = booleanPreferencesKey("notification_enabled")
    private val NOTIFICATION_TIME = stringPreferencesKey("notification_time")
    private val HAPTIC_ENABLED = booleanPreferencesKey("haptic_enabled")
    private val IS_24_HOUR_FORMAT = booleanPreferencesKey("is_24_hour_format")
    private val FOCUS_WORK_DURATION = intPreferencesKey("focus_work_duration")
    private val FOCUS_BREAK_DURATION = intPreferencesKey("focus_break_duration")
    private val AVATAR_COLOR = stringPreferencesKey("avatar_color")
    private val STATUS_MESSAGE = stringPreferencesKey("status_message")
    private val HABIT_GROUPING_STYLE = stringPreferencesKey("habit_grouping_style")
    private val FRIEND_SORT_ORDER = stringPreferencesKey("friend_sort_order")
    private val REMINDER_PHRASE = stringPreferencesKey("reminder_phrase")
    private val QUIET_DAYS = stringPreferencesKey("quiet_days") // Comma separated integers
    private val LAST_NOTIFIED_REQUEST_COUNT = intPreferencesKey("last_notified_request_count")

    // Exposed Flow for Habit grouping mode
    val habitGroupingStyle: Flow<String> = dataStore.data
        .map { it[HABIT_GROUPING_STYLE] ?: "by_time" }

    suspend fun setHabitGroupingStyle(style: String) {
        dataStore.edit { it[HABIT_GROUPING_STYLE] = style }
    }

    // Exposed Flow for Friend sort order
    val friendSortOrder: Flow<String> = dataStore.data
        .map { it[FRIEND_SORT_ORDER] ?: "alphabetical" }

    suspend fun setFriendSortOrder(order: String) {
        dataStore.edit { it[FRIEND_SORT_ORDER] = order }
    }

    // Exposed Flow for Reminder Phrase
    val reminderPhrase: Flow<String> = dataStore.data
        .map { it[REMINDER_PHRASE] ?: "Time to focus..." }

    suspend fun setReminderPhrase(phrase: String) {
        dataStore.edit { it[REMINDER_PHRASE] = phrase }
    }

    // Exposed Flow for Quiet Days (stored as a comma-separated String)
    val quietDays: Flow<String> = dataStore.data
        .map { it[QUIET_DAYS] ?: "" }

    /**
     * For example, setOf(1, 3, 5) is stored as "1,3,5" in the set's iteration order. An empty set
     * stores "", which reads the same as never set.
     */
    suspend fun setQuietDays(days: Set<Int>) {
        dataStore.edit { it[QUIET_DAYS] = days.joinToString(",") }
    }

    // Tracks the request count the user was last notified about
    val lastNotifiedRequestCount: Flow<Int> = dataStore.data
        .map { it[LAST_NOTIFIED_REQUEST_COUNT] ?: 0 }

    /**
     * Reads return 0 until this is first called.
     */
    suspend fun setLastNotifiedRequestCount(count: Int) {
        dataStore.edit { it[LAST_NOTIFIED_REQUEST_COUNT] = count }
    }

    // Flow for onboarding status
    val hasSeenOnboarding: Flow<Boolean> = dataStore.data
        .map { preferences ->
            preferences[HAS_SEEN_ONBOARDING] ?: false
        }

    /**
     * Unset reads as false, so onboarding counts as unseen until this writes true.
     */
    suspend fun setHasSeenOnboarding(seen: Boolean) {
        dataStore.edit { preferences ->
            preferences[HAS_SEEN_ONBOARDING] = seen
        }
    }

    // Exposed Flow for Pending Invite Code
    val pendingInviteCode: Flow<String?> = dataStore.data
        .map { it[PENDING_INVITE_CODE] }

    /**
     * Null removes the key so pendingInviteCode emits null again; an empty string is stored as ""
     * and is not the same as absent.
     */
    suspend fun setPendingInviteCode(code: String?) {
        dataStore.edit { preferences ->
            if (code != null) {
                preferences[PENDING_INVITE_CODE] = code
            } else {
                preferences.remove(PENDING_INVITE_CODE)
            }
        }
    }

    // Exposed Flows
    val isDarkMode: Flow<Boolean> = dataStore.data
        .map { it[IS_DARK_MODE] ?: false }

    val displayName: Flow<String?> = dataStore.data
        .map { it[DISPLAY_NAME] }

    val email: Flow<String?> = dataStore.data
        .map { it[EMAIL] }

    val profileImageUrl: Flow<String?> = dataStore.data
        .map { it[PROFILE_IMAGE_URL] }

    val photoThumbUrl: Flow<String?> = dataStore.data
        .map { it[PHOTO_THUMB_URL] }

    val username: Flow<String?> = dataStore.data
        .map { it[USERNAME] }

    val inviteCode: Flow<String?> = dataStore.data
        .map { it[INVITE_CODE] }

    val notificationEnabled: Flow<Boolean> = dataStore.data
        .map { it[NOTIFICATION_ENABLED] ?: false }

    val notificationTime: Flow<String?> = dataStore.data
        .map { it[NOTIFICATION_TIME] }

    /**
     * Haptics default to on when unset, unlike the other boolean settings.
     */
    val hapticEnabled: Flow<Boolean> = dataStore.data
        .map { it[HAPTIC_ENABLED] ?: true }

    val is24HourFormat: Flow<Boolean> = dataStore.data
        .map { it[IS_24_HOUR_FORMAT] ?: false }

    val focusWorkDuration: Flow<Int> = dataStore.data
        .map { it[FOCUS_WORK_DURATION] ?: 25 }

    val focusBreakDuration: Flow<Int> = dataStore.data
        .map { it[FOCUS_BREAK_DURATION] ?: 5 }

    // Exposed Flows for avatar color and status message
    val avatarColor: Flow<String> = dataStore.data
        .map { preferences ->
            preferences[AVATAR_COLOR] ?: "moss"
        }

    val statusMessage: Flow<String> = dataStore.data
        .map { preferences ->
            preferences[STATUS_MESSAGE] ?: ""
        }

    // Functions to update settings
    suspend fun setAvatarColor(color: String) {
        dataStore.edit { preferences ->
            preferences[AVATAR_COLOR] = color
        }
    }

    suspend fun setStatusMessage(msg: String) {
        dataStore.edit { preferences ->
            preferences[STATUS_MESSAGE] = msg
        }
    }

    suspend fun setDarkMode(isDark: Boolean) {
        dataStore.edit { preferences ->
            preferences[IS_DARK_MODE] = isDark
        }
    }

    suspend fun setDisplayName(name: String) {
        dataStore.edit { preferences ->
            preferences[DISPLAY_NAME] = name
        }
    }

    suspend fun setUsername(username: String) {
        dataStore.edit { preferences ->
            preferences[USERNAME] = username
        }
    }

    /**
     * Both URLs are written in one edit so no reader sees a new full image paired with an old
     * thumbnail.
     */
    suspend fun setPhotoUrls(full: String, thumb: String) {
        dataStore.edit { preferences ->
            preferences[PROFILE_IMAGE_URL] = full
            preferences[PHOTO_THUMB_URL] = thumb
        }
    }

    /**
     * Name, email and image URL are always overwritten. Blank username, invite code or thumb URL
     * leave the stored value as it was. Avatar color and status message are always written, so
     * omitting them resets them to "moss" and "".
     */
    suspend fun updateProfile(name: String, newEmail: String, imageUrl: String, username: String = "", inviteCode: String = "", thumbUrl: String = "", avatarColor: String = "moss", statusMessage: String = "") {
        dataStore.edit { preferences ->
            preferences[DISPLAY_NAME] = name
            preferences[EMAIL] = newEmail
            preferences[PROFILE_IMAGE_URL] = imageUrl
            if (username.isNotBlank()) preferences[USERNAME] = username
            if (inviteCode.isNotBlank()) preferences[INVITE_CODE] = inviteCode
            if (thumbUrl.isNotBlank()) preferences[PHOTO_THUMB_URL] = thumbUrl
            preferences[AVATAR_COLOR] = avatarColor
            preferences[STATUS_MESSAGE] = statusMessage
        }
    }

    suspend fun setNotificationEnabled(enabled: Boolean) {
        dataStore.edit { it[NOTIFICATION_ENABLED] = enabled }
    }

    suspend fun setNotificationTime(time: String) {
        dataStore.edit { it[NOTIFICATION_TIME] = time }
    }

    suspend fun setHapticEnabled(enabled: Boolean) {
        dataStore.edit { it[HAPTIC_ENABLED] = enabled }
    }

    suspend fun setIs24HourFormat(enabled: Boolean) {
        dataStore.edit { it[IS_24_HOUR_FORMAT] = enabled }
    }

    /**
     * Stored as given, with no range check; reads default to 25 when unset.
     */
    suspend fun setFocusWorkDuration(minutes: Int) {
        dataStore.edit { it[FOCUS_WORK_DURATION] = minutes }
    }

    /**
     * Stored as given, with no range check; reads default to 5 when unset.
     */
    suspend fun setFocusBreakDuration(minutes: Int) {
        dataStore.edit { it[FOCUS_BREAK_DURATION] = minutes }
    }

    /**
     * After this, avatarColor and statusMessage fall back to "moss" and "", and the other removed
     * keys read as null. Settings, onboarding and the pending invite code are kept.
     */
    suspend fun clearProfileCache() {
        dataStore.edit { preferences ->
            preferences.remove(DISPLAY_NAME)
            preferences.remove(EMAIL)
            preferences.remove(PROFILE_IMAGE_URL)
            preferences.remove(PHOTO_THUMB_URL)
            preferences.remove(USERNAME)
            preferences.remove(INVITE_CODE)
            preferences.remove(AVATAR_COLOR)
            preferences.remove(STATUS_MESSAGE)
        }
    }
}
