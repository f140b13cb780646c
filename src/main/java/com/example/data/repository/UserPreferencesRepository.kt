/*
 * Stores the app's user settings and cached profile fields in one Preferences DataStore, with one
 * typed key per value. Reads go out as Flows: most are helper objects built from dataStore.data
 * and this repository, and two use a flow builder with a collector. Writes are suspend setters,
 * each running one dataStore.edit transaction. updateProfile and clearProfileCache write or remove
 * the profile keys as a group, so observers see the group change in one step.
 */
package com.example.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The app's one preferences file, shared by the repository, ReminderReceiver and the workers. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")

/**
 * Takes the DataStore rather than a Context, so callers choose the instance; the Context.dataStore
 * delegate above gives the shared file.
 */
class UserPreferencesRepository(private val dataStore: DataStore<Preferences>) {

    // Keys are public instance properties, so the flow and collector helpers can reach them
    // through the repository passed to them. They are declared above every flow property, so they
    // are already set when this is handed to those helpers during construction.
    val IS_DARK_MODE = booleanPreferencesKey("is_dark_mode")
    val HAS_SEEN_ONBOARDING = booleanPreferencesKey("has_seen_onboarding")
    val DISPLAY_NAME = stringPreferencesKey("display_name")
    val EMAIL = stringPreferencesKey("email")
    val PROFILE_IMAGE_URL = stringPreferencesKey("profile_image_url")
    val PHOTO_THUMB_URL = stringPreferencesKey("photo_thumb_url")
    val USERNAME = stringPreferencesKey("username")
    val INVITE_CODE = stringPreferencesKey("invite_code")
    val PENDING_INVITE_CODE = stringPreferencesKey("pending_invite_code")
    val NOTIFICATION_ENABLED = booleanPreferencesKey("notification_enabled")
    val NOTIFICATION_TIME = stringPreferencesKey("notification_time")
    val HAPTIC_ENABLED = booleanPreferencesKey("haptic_enabled")
    val IS_24_HOUR_FORMAT = booleanPreferencesKey("is_24_hour_format")
    val FOCUS_WORK_DURATION = intPreferencesKey("focus_work_duration")
    val FOCUS_BREAK_DURATION = intPreferencesKey("focus_break_duration")
    val AVATAR_COLOR = stringPreferencesKey("avatar_color")
    val STATUS_MESSAGE = stringPreferencesKey("status_message")
    val HABIT_GROUPING_STYLE = stringPreferencesKey("habit_grouping_style")
    val FRIEND_SORT_ORDER = stringPreferencesKey("friend_sort_order")
    val REMINDER_PHRASE = stringPreferencesKey("reminder_phrase")
    val QUIET_DAYS = stringPreferencesKey("quiet_days") // Comma separated integers
    val LAST_NOTIFIED_REQUEST_COUNT = intPreferencesKey("last_notified_request_count")

    // Exposed Flow for Habit grouping mode
    val habitGroupingStyle: Flow<String> = HabitGroupingStyleFlow(dataStore.data, this)

    // Stores the string as given, with no check against a fixed set of styles.
    suspend fun setHabitGroupingStyle(style: String) {
        dataStore.edit { it[HABIT_GROUPING_STYLE] = style }
    }

    // Exposed Flow for Friend sort order
    val friendSortOrder: Flow<String> = FriendSortOrderFlow(dataStore.data, this)

    suspend fun setFriendSortOrder(order: String) {
        dataStore.edit { it[FRIEND_SORT_ORDER] = order }
    }

    // Exposed Flow for Reminder Phrase
    val reminderPhrase: Flow<String> = ReminderPhraseFlow(dataStore.data, this)

    suspend fun setReminderPhrase(phrase: String) {
        dataStore.edit { it[REMINDER_PHRASE] = phrase }
    }

    // Exposed Flow for Quiet Days (stored as a comma-separated String)
    val quietDays: Flow<Set<Int>> = QuietDaysFlow(dataStore.data, this)

    // The set is written as one joined string in its iteration order, so setOf(2, 5, 6) is stored
    // as "2,5,6".
    suspend fun setQuietDays(days: Set<Int>) {
        dataStore.edit { it[QUIET_DAYS] = days.joinToString(",") }
    }

    // Tracks the request count the user was last notified about
    val lastNotifiedRequestCount: Flow<Int> = flow {
        // The flow builder is cold: each collector starts its own collection of dataStore.data,
        // and the collector helper gets this builder's FlowCollector to emit into.
        dataStore.data.collect(LastNotifiedRequestCountCollector(this, this@UserPreferencesRepository))
    }

    // Any Int is stored unchanged, including zero and negative counts.
    suspend fun setLastNotifiedRequestCount(count: Int) {
        dataStore.edit { it[LAST_NOTIFIED_REQUEST_COUNT] = count }
    }

    // Flow for onboarding status
    val hasSeenOnboarding: Flow<Boolean> = HasSeenOnboardingFlow(dataStore.data, this)

    suspend fun setHasSeenOnboarding(seen: Boolean) {
        dataStore.edit { preferences ->
            preferences[HAS_SEEN_ONBOARDING] = seen
        }
    }

    // Exposed Flow for Pending Invite Code
    val pendingInviteCode: Flow<String?> = PendingInviteCodeFlow(dataStore.data, this)

    suspend fun setPendingInviteCode(code: String?) {
        // The edit logic, including what happens for a null code, belongs to
        // PendingInviteCodeEdit, which is built per call and invoked on the mutable preferences.
        dataStore.edit { PendingInviteCodeEdit(code, this)(it) }
    }

    // Exposed Flows
    val isDarkMode: Flow<Boolean> = IsDarkModeFlow(dataStore.data, this)

    val displayName: Flow<String> = DisplayNameFlow(dataStore.data, this)

    val email: Flow<String> = EmailFlow(dataStore.data, this)

    val profileImageUrl: Flow<String> = ProfileImageUrlFlow(dataStore.data, this)

    val photoThumbUrl: Flow<String> = flow {
        // Follows the same collector pattern as lastNotifiedRequestCount, built fresh for each
        // collection.
        dataStore.data.collect(PhotoThumbUrlCollector(this, this@UserPreferencesRepository))
    }

    val username: Flow<String> = UsernameFlow(dataStore.data, this)

    val inviteCode: Flow<String> = InviteCodeFlow(dataStore.data, this)

    val notificationEnabled: Flow<Boolean> = NotificationEnabledFlow(dataStore.data, this)

    val notificationTime: Flow<String> = NotificationTimeFlow(dataStore.data, this)

    val hapticEnabled: Flow<Boolean> = HapticEnabledFlow(dataStore.data, this)

    val is24HourFormat: Flow<Boolean> = Is24HourFormatFlow(dataStore.data, this)

    val focusWorkDuration: Flow<Int> = FocusWorkDurationFlow(dataStore.data, this)

    val focusBreakDuration: Flow<Int> = FocusBreakDurationFlow(dataStore.data, this)

    // Exposed Flows for avatar color and status message
    val avatarColor: Flow<String> = AvatarColorFlow(dataStore.data, this)

    val statusMessage: Flow<String> = StatusMessageFlow(dataStore.data, this)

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

    // Both URLs are set in one edit, so a reader never sees a new full image paired with an old
    // thumbnail.
    suspend fun setPhotoUrls(full: String, thumb: String) {
        dataStore.edit { preferences ->
            preferences[PROFILE_IMAGE_URL] = full
            preferences[PHOTO_THUMB_URL] = thumb
        }
    }

    // Name, email and image URL are always overwritten. Username, invite code and thumbnail are
    // written only when non-blank, so blank values keep the stored ones. Avatar color and status
    // message are always written from their parameters. For example, a call with only the three
    // required arguments keeps the stored username, invite code and thumbnail, but resets the
    // avatar color to "moss" and clears the status message.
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

    // The time string is stored verbatim. Nothing here parses or validates its format.
    suspend fun setNotificationTime(time: String) {
        dataStore.edit { it[NOTIFICATION_TIME] = time }
    }

    suspend fun setHapticEnabled(enabled: Boolean) {
        dataStore.edit { it[HAPTIC_ENABLED] = enabled }
    }

    suspend fun setIs24HourFormat(enabled: Boolean) {
        dataStore.edit { it[IS_24_HOUR_FORMAT] = enabled }
    }

    // No range check is done: zero or negative values are stored as given.
    suspend fun setFocusWorkDuration(minutes: Int) {
        dataStore.edit { it[FOCUS_WORK_DURATION] = minutes }
    }

    suspend fun setFocusBreakDuration(minutes: Int) {
        dataStore.edit { it[FOCUS_BREAK_DURATION] = minutes }
    }

    // Removes the eight profile keys in one transaction. Dark mode, notification, focus,
    // onboarding, pending invite, quiet days and other settings stay in place. After this, each
    // profile flow emits whatever its helper produces for an absent key.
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
