package com.example.ui.main

/**
 * Maps a list index to the content type of the item at that index.
 */
internal class IndexedContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must lie in 0 until items.size, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
