/*
 * Looks up items[i] and returns whatever contentType yields for that item.
 */
package com.example.ui.today

internal class ItemContentType15(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
