/*
 * Index-based key lookup that fetches items[i] and returns key applied to it.
 */
package com.example.ui.today

internal class ItemKey14(private val key: Function1<Any?, Any>, private val items: List<Any?>) : Function1<Int, Any> {
    override fun invoke(i: Int): Any = key(items[i])
}
