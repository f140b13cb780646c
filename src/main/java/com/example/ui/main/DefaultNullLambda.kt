/*
 * Public function object that maps every non-null argument to null.
 */
package com.example.ui.main

object DefaultNullLambda : (Any) -> Nothing? {
    override fun invoke(it: Any) = null
}
