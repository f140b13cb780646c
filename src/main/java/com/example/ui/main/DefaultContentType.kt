/*
 * Function object that ignores any argument and always returns null.
 */
package com.example.ui.main

object DefaultContentType : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? = null
}
