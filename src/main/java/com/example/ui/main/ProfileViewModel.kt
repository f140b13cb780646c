/*
 * Backs the profile screen. It turns stored preference flows into StateFlows with fixed starting
 * values, and keeps its own state for username history, blocked users, a one-time message and a
 * busy flag. On creation it refreshes the local profile and then loads history. Saving, photo
 * upload and unblocking run in viewModelScope and report through message, which the UI resets with
 * clearMessage. Factory builds the model for a given uid.
 */
package com.example.ui.main

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.local.FriendEntity
import com.example.data.repository.UsernameHistoryEntry
import com.example.data.repository.FriendshipRepository
import com.example.data.repository.UserPreferencesRepository
import com.example.data.repository.UserRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ProfileViewModel(
    private val userPreferencesRepository: UserPreferencesRepository,
    private val userRepository: UserRepository,
    private val friendshipRepository: FriendshipRepository,
    val uid: String,
) : ViewModel() {
    /**
     * WhileSubscribed(5_000) keeps collecting the repository flow for five seconds after the last
     * collector leaves, so a quick screen rotation does not restart it. Until the first emission,
     * each value reads as its initial argument.
     */
    val displayName = userPreferencesRepository.displayName.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), "")
    val email = userPreferencesRepository.email.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), "")
    val username = userPreferencesRepository.username.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), "")
    val inviteCode = userPreferencesRepository.inviteCode.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), "")
    val profileImageUrl = userPreferencesRepository.profileImageUrl.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), "")
    /**
     * Reads "moss" until the stored colour arrives.
     */
    val avatarColor = userPreferencesRepository.avatarColor.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), "moss")
    val statusMessage = userPreferencesRepository.statusMessage.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), "")
    val notificationEnabled = userPreferencesRepository.notificationEnabled
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)
    val notificationTime = userPreferencesRepository.notificationTime
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), "20:00")

    private val _history = MutableStateFlow<List<UsernameHistoryEntry>>(emptyList())
    val history: StateFlow<List<UsernameHistoryEntry>> = _history.asStateFlow()
    private val _blocked = MutableStateFlow<List<FriendEntity>>(emptyList())
    val blocked: StateFlow<List<FriendEntity>> = _blocked.asStateFlow()
    /**
     * A null value means nothing is waiting to be shown. It stays set until clearMessage runs.
     */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()
    /**
     * Set only by saveProfile and uploadPhoto. loadBlocked and unblock leave it untouched.
     */
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    /**
     * These calls run in sequence, so history is loaded only after refreshLocalProfile returns.
     */
    init {
        viewModelScope.launch {
            userRepository.refreshLocalProfile(uid)
            _history.value = userRepository.usernameHistory(uid)
        }
    }

    /** Called each time Profile opens, so users blocked since then are listed. */
    fun loadBlocked() {
        viewModelScope.launch { _blocked.value = friendshipRepository.listBlocked(uid) }
    }

    fun saveProfile(name: String, username: String, avatarColor: String, statusMessage: String) {
        viewModelScope.launch {
            _busy.value = true
            userRepository.updateProfileDetails(uid, name, avatarColor, statusMessage)
            // The check compares against the cached username StateFlow. If that flow has not
            // emitted yet, its value is "", so any non-blank input counts as a change. A blank
            // input skips the username step entirely.
            if (username.isNotBlank() && username != this@ProfileViewModel.username.value) {
                val result = userRepository.changeUsername(uid, username)
                // On failure the details from the line above stay written, history is not
                // reloaded, and "Profile saved." is never set.
                result.exceptionOrNull()?.let { _message.value = it.message ?: "Username update failed." }
                if (result.isSuccess) {
                    _history.value = userRepository.usernameHistory(uid)
                    _message.value = "Profile saved."
                }
            } else {
                _message.value = "Profile saved."
            }
            // Reached only after every repository call above has returned.
            _busy.value = false
        }
    }

    fun uploadPhoto(uri: Uri) {
        viewModelScope.launch {
            _busy.value = true
            val result = userRepository.uploadAvatar(uid, uri)
            // A Result is either success or failure, so only one of these two lines sets the
            // message.
            if (result.isSuccess) _message.value = "Photo updated."
            result.exceptionOrNull()?.let { _message.value = it.message ?: "Photo upload failed. Check Storage rules." }
            _busy.value = false
        }
    }

    fun unblock(friend: FriendEntity) {
        viewModelScope.launch {
            friendshipRepository.unblockUser(uid, friend.friendUserId)
            // Reloads the whole list from the repository instead of removing the entry locally, so
            // the list matches what the repository now holds.
            _blocked.value = friendshipRepository.listBlocked(uid)
        }
    }

    fun clearMessage() { _message.value = null }

    class Factory(
        private val userPreferencesRepository: UserPreferencesRepository,
        private val userRepository: UserRepository,
        private val friendshipRepository: FriendshipRepository,
        private val uid: String,
    ) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked because create returns a ProfileViewModel whatever class is
         * requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ProfileViewModel(userPreferencesRepository, userRepository, friendshipRepository, uid) as T
    }
}
