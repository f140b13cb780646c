package com.example.ui.main

// Maps a lazy list index to the content type of the item at that index.
class FriendsScreenItemsContentType(private val contentType: (Any) -> Any?, private val items: List<Any>) : Function1<Int, Any?> {
    /**
     * May return null; an index outside items throws, as with the key lookup.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
