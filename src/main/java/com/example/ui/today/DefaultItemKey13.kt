/*
 * Ignores the item it is given and returns null as its key.
 */
package com.example.ui.today

internal object DefaultItemKey13 : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
