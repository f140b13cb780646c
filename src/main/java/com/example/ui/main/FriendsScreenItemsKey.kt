package com.example.ui.main

// Maps a lazy list index to the key of the item at that index.
class FriendsScreenItemsKey(private val key: (Any) -> Any, private val items: List<Any>) : Function1<Int, Any> {
    /**
     * An index outside items throws, so pass the same list the lazy list counts.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
