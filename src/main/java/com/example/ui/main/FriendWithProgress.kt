package com.example.ui.main

import com.example.data.local.FriendEntity

data class FriendWithProgress(
    val friend: FriendEntity,
    val completedCount: Int,
    val recentScores: List<String>
) {
    // Number of consecutive "DONE" entries counted from the end of the list
    val streak: Int
        get() {
            // Example: ["DONE", "MISS", "DONE", "DONE"] gives 2. An empty list gives 0.
            val reversed = recentScores.reversed()
            var count = 0
            for (score in reversed) {
                if (score == "DONE") count++ else break
            }
            return count
        }
}
