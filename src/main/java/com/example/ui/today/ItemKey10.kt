/*
 * Maps a list index to a key by passing items[i] to key.
 */
package com.example.ui.today

internal class ItemKey10(private val key: Function1<Any?, Any>, private val items: List<Any?>) : Function1<Int, Any> {
    override fun invoke(i: Int): Any = key(items[i])
}
