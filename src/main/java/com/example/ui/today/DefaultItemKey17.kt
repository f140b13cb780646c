/*
 * Returns null for any argument, so no per-item key is produced.
 */
package com.example.ui.today

internal object DefaultItemKey17 : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
