/*
 * Closed set of feed filters: everything, today only, or one friend.
 */
package com.example.ui.main

sealed class FeedFilter {
    object All : FeedFilter()
    object Today : FeedFilter()
    data class ByFriend(val uid: String, val name: String) : FeedFilter()
}
