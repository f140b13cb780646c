/*
 * Maps every item to null, a key function that yields no key.
 */
package com.example.ui.today

internal object DefaultItemKey1 : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
