package com.example.ui.main

/**
 * Sends a friend request either by invite code or by username, depending on what the input
 * looks like, and updates the dialog state with the result.
 */
private suspend fun attemptSubmitFriendRequest(
    friendsViewModel: FriendsViewModel,
    newFriendUsername: String,
    onUsernameChanged: (String) -> Unit,
    onErrorChanged: (String?) -> Unit,
    onShowAddDialogChanged: (Boolean) -> Unit
) {
    // The input is either a username or a short invite code. Short entries made only of
    // letters and digits are treated as invite codes; anything else is sent as a username.
    val trimmed = newFriendUsername.trim()
    // Trimmed input of at most 8 letters or digits counts as an invite code. "alex42" is sent as
    // an invite code, "alex_42" or a 9-character entry as a username, and an empty entry as an
    // invite code.
    val isInviteLike = trimmed.length <= 8 && trimmed.all { it.isLetterOrDigit() } && !trimmed.contains("@")
    
    val success = if (isInviteLike) {
        friendsViewModel.sendByInviteCode(newFriendUsername)
    } else {
        friendsViewModel.sendByUsername(newFriendUsername)
    }

    if (success) {
        onUsernameChanged("")
        onErrorChanged(null)
        onShowAddDialogChanged(false)
    } else {
        // The dialog stays open with whatever message the view model holds after the failed call.
        onErrorChanged(friendsViewModel.message.value)
    }
}
