/*
 * Resolves an index to its item, then returns contentType applied to it.
 */
package com.example.ui.today

internal class ItemContentType11(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
