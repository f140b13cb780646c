/*
 * Builds the friends screen state from the friendship, feed and preference repositories: a sorted
 * list of followed friends with today's count and a seven-day strip, incoming requests, a filtered
 * activity feed, sync and sending flags, and a one-shot message. The top-level functions choose
 * which feed events are shown. The view model starts its flows and a sync in init. Most actions
 * call a repository and then refresh(), which re-pulls friends, progress and feed. Pin, favorite
 * and restrict changes reach the list only through the getFollowing() flow.
 */
package com.example.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.local.FeedEventEntity
import com.example.data.local.FriendEntity
import com.example.data.repository.FeedRepository
import com.example.data.repository.FriendshipRepository
import com.example.data.repository.UserPreferencesRepository
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Exact, case-sensitive match with no trimming against either set, so a title that is a core id or
 * a core title counts as default, and any other spelling counts as custom.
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
 * Treats a title as unusable when it is empty or whitespace, a hyphenated UUID, or anything
 * starting with "hab_"; for example "  " and "hab_x" both return true.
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

/**
 * Example: actor A logs "Morning prayer" and "Guitar", so only "Guitar" is kept; actor B logs only
 * core titles, so all of B's events are kept. Events with unusable titles are dropped before
 * grouping, so they never count as custom.
 */
fun filterEventsForCustomizedUsers(list: List<FeedEventEntity>): List<FeedEventEntity> {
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
    // Grouping reorders events by actor, so this sort restores one newest-first list across all
    // actors.
    return filtered.sortedByDescending { it.createdAtMs }
}

/**
 * Holds myUid for its whole life. Every repository call and the feed's own-event exclusion use
 * this uid.
 */
class FriendsViewModel(
    private val preferences: UserPreferencesRepository,
    private val repository: FriendshipRepository,
    private val feedRepository: FeedRepository,
    private val myUid: String
) : ViewModel() {

    /**
     * Written only by the combine collector in init, so it is already sorted. togglePin reads it
     * to count pins.
     */
    private val _following = MutableStateFlow<List<FriendWithProgress>>(emptyList())
    val following: StateFlow<List<FriendWithProgress>> = _following

    /**
     * Mirrors repository.getRequests() for as long as the view model lives.
     */
    private val _requests = MutableStateFlow<List<FriendEntity>>(emptyList())
    val requests: StateFlow<List<FriendEntity>> = _requests

    /**
     * Set true by refresh() and reset in its finally block. The init coroutine also sets it false
     * when its own sync ends.
     */
    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing

    /**
     * Holds the latest result text until clearMessage() is called. A newer action overwrites an
     * unread one.
     */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    private val _isSendingRequest = MutableStateFlow(false)
    val isSendingRequest: StateFlow<Boolean> = _isSendingRequest

    /**
     * Read while the screen shows it, as Profile does: a reading begun at sign-in, while the profile
     * is being stored, can miss that write and keep the code stored before it.
     */
    val inviteCode: StateFlow<String> = preferences.inviteCode.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), "")

    private val _feedFilter = MutableStateFlow<FeedFilter>(FeedFilter.All)
    val feedFilter: StateFlow<FeedFilter> = _feedFilter

    /**
     * The activity feed without my own events, filtered according to
     * [feedFilter].
     */
    val feed: StateFlow<List<FeedEventEntity>> = combine(
        feedRepository.observeLocalFeed(),
        _feedFilter
    ) { events, filter ->
        val othersEvents = events.filter { it.actorUid != myUid }
        // Own events are removed before the per-actor filter, so my custom habits never hide
        // anyone's core events.
        val filteredEvents = filterEventsForCustomizedUsers(othersEvents)

        when (filter) {
            is FeedFilter.All -> filteredEvents
            is FeedFilter.Today -> {
                // The date is read each time the feed or the filter emits. It is formatted like
                // the stored dates so the string comparison below works.
                val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
                filteredEvents.filter { it.date == today }
            }
            is FeedFilter.ByFriend -> filteredEvents.filter { it.actorUid == filter.uid }
        }
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        emptyList()
    )

    /**
     * refresh() is launched first, so two syncs of progress and feed run side by side at startup.
     */
    init {
        refresh()
        // Pull friends' current progress, then populate the activity feed.
        viewModelScope.launch {
            repository.syncFriendProgress(myUid)
            val following = repository.followingIds()
            feedRepository.refreshFeed(following)
            _isSyncing.value = false
        }
        viewModelScope.launch {
            repository.getRequests().collect { _requests.value = it }
        }
        // today and sevenDaysAgo are fixed when the view model is built, so the log query keeps
        // this window.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val calendar = Calendar.getInstance()
        val today = dateFormat.format(calendar.time)
        // Going back six days gives a seven-day window that includes today, matching the seven
        // entries of recentScores.
        calendar.add(Calendar.DAY_OF_YEAR, -6)
        val sevenDaysAgo = dateFormat.format(calendar.time)

        // Collect following list and build progress based on local logs
        viewModelScope.launch {
            // Re-sorts and republishes whenever the following list, the logs in the window, or the
            // sort order preference changes.
            combine(
                repository.getFollowing(),
                repository.getLogsBetweenDates(sevenDaysAgo, today),
                preferences.friendSortOrder
            ) { followingList, logsList, sortOrder ->
                val withProgress = followingList.map { friend ->
                    val friendLogs = logsList.filter { it.friendUserId == friend.friendUserId }

                    // Only DONE logs for today count. The habitId is checked with the same
                    // unusable-title rule used for feed titles.
                    val completedToday = friendLogs.count {
                        it.date == today && it.state == "DONE" && !isRawUuidOrDeletedHabitTitle(it.habitId)
                    }

                    // i runs 6 down to 0, so the list goes oldest first: index 0 is six days ago
                    // and index 6 is today.
                    val last7Days = (6 downTo 0).map { i ->
                        val day = Calendar.getInstance()
                        day.add(Calendar.DAY_OF_YEAR, -i)
                        val targetDate = dateFormat.format(day.time)
                        val logsForDay = friendLogs.filter { it.date == targetDate }
                        when {
                            // A day with logs is DONE if any one of them is done, not all. It is
                            // UNDONE only when none is done.
                            logsForDay.isEmpty() -> "EMPTY"
                            logsForDay.any { it.state == "DONE" } -> "DONE"
                            else -> "UNDONE"
                        }
                    }

                    FriendWithProgress(
                        friend = friend,
                        completedCount = completedToday,
                        recentScores = last7Days
                    )
                }

                // Unrestricted first, then pinned, favorites, the chosen sort order, and name.
                withProgress.sortedWith(
                    compareBy<FriendWithProgress> { it.friend.isRestricted } // false sorts before true
                        .thenByDescending { it.friend.isPinned }
                        .thenByDescending { it.friend.isFavorite }
                        .thenByDescending { if (sortOrder == "streak") it.streak else 0 }
                        .thenByDescending { if (sortOrder == "completion") it.completedCount else 0 }
                        .thenBy { it.friend.displayName.ifBlank { it.friend.username } }
                )
            }.collect { list ->
                _following.value = list
            }
        }
    }

    /** Switch the activity feed between All / Today / single friend. */
    fun setFeedFilter(filter: FeedFilter) { _feedFilter.value = filter }

    /**
     * Runs on the IO dispatcher. The finally block clears the syncing flag even if one of the
     * calls throws.
     */
    fun refresh() {
        viewModelScope.launch(Dispatchers.IO) {
            _isSyncing.value = true
            try {
                repository.refreshFriends(myUid)
                repository.syncFriendProgress(myUid)
                // Re-pull the activity feed for everyone I follow.
                val following = repository.followingIds()
                feedRepository.refreshFeed(following)
            } finally {
                _isSyncing.value = false
            }
        }
    }

    fun clearMessage() { _message.value = null }

    /**
     * Callers must suspend until the repository answers. The flag is cleared in finally even on an
     * exception, and refresh() is launched but not awaited.
     */
    suspend fun sendByUsername(username: String): Boolean {
        _isSendingRequest.value = true
        try {
            val result = repository.sendRequestByUsername(myUid, username)
            var success = false
            result.onSuccess {
                success = true
                // The echoed name drops surrounding spaces and one leading "@", so "@sam" becomes
                // "@sam" and not "@@sam".
                _message.value = "Friend request sent to @${username.trim().removePrefix("@")}!"
            }
            result.onFailure { _message.value = it.message ?: "Could not send friend request." }
            refresh()
            return success
        } finally {
            _isSendingRequest.value = false
        }
    }

    /**
     * Follows the same flow as sendByUsername. The code is echoed trimmed and upper-cased.
     */
    suspend fun sendByInviteCode(code: String): Boolean {
        _isSendingRequest.value = true
        try {
            val result = repository.sendRequestByInviteCode(myUid, code)
            var success = false
            result.onSuccess {
                success = true
                _message.value = "Friend request sent with invite code ${code.trim().uppercase()}!"
            }
            result.onFailure { _message.value = it.message ?: "Could not send friend request." }
            refresh()
            return success
        } finally {
            _isSendingRequest.value = false
        }
    }

    /**
     * The repository result is ignored, and refresh() runs after it returns.
     */
    fun acceptRequest(friend: FriendEntity) {
        viewModelScope.launch {
            repository.acceptRequest(myUid, friend.friendUserId)
            refresh()
        }
    }

    fun rejectRequest(friend: FriendEntity) {
        viewModelScope.launch {
            repository.rejectRequest(myUid, friend.friendUserId)
            refresh()
        }
    }

    /**
     * Success and failure both set a message, then refresh() reloads the lists.
     */
    fun deleteFriend(friend: FriendEntity) {
        viewModelScope.launch {
            val result = repository.deleteFriend(myUid, friend.friendUserId)
            result.onSuccess { _message.value = "Friend removed." }
            result.onFailure { _message.value = it.message ?: "Could not remove friend." }
            refresh()
        }
    }

    fun blockFriend(friend: FriendEntity) {
        viewModelScope.launch {
            val result = repository.blockUser(myUid, friend.friendUserId)
            result.onSuccess { _message.value = "User blocked." }
            result.onFailure { _message.value = it.message ?: "Could not block user." }
            refresh()
        }
    }

    /**
     * The cap counts pins in the currently shown list. Unpinning skips the check, so with 3 pinned
     * a fourth pin is refused but an unpin always goes through.
     */
    fun togglePin(friend: FriendEntity) {
        viewModelScope.launch {
            val pinnedTarget = !friend.isPinned
            if (pinnedTarget) {
                val pinnedCount = _following.value.count { it.friend.isPinned }
                if (pinnedCount >= 3) {
                    _message.value = "You can only pin up to 3 friends."
                    return@launch
                }
            }
            // The preference is chosen by its field name string. The list refreshes through
            // repository.getFollowing(), not through refresh().
            val result = repository.updateFriendPreference(myUid, friend.friendUserId, "isPinned", pinnedTarget)
            result.onFailure { _message.value = "Failed to update pin." }
        }
    }

    fun toggleFavorite(friend: FriendEntity) {
        viewModelScope.launch {
            val result = repository.updateFriendPreference(myUid, friend.friendUserId, "isFavorite", !friend.isFavorite)
            result.onFailure { _message.value = "Failed to update favorite." }
        }
    }

    fun toggleRestrict(friend: FriendEntity) {
        viewModelScope.launch {
            val result = repository.updateFriendPreference(myUid, friend.friendUserId, "isRestricted", !friend.isRestricted)
            result.onFailure { _message.value = "Failed to update restriction." }
        }
    }

    /**
     * Passes the same four values to each new FriendsViewModel.
     */
    class Factory(
        private val preferences: UserPreferencesRepository,
        private val repository: FriendshipRepository,
        private val feedRepository: FeedRepository,
        private val myUid: String
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Accepts FriendsViewModel or any supertype of it. Any other class throws.
            if (modelClass.isAssignableFrom(FriendsViewModel::class.java)) {
                return FriendsViewModel(preferences, repository, feedRepository, myUid) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
