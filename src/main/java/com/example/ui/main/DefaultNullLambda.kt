package com.example.ui.main

/**
 * Returns null for every item, whatever the item is.
 */
private object DefaultNullLambda : (Any) -> Nothing? {
    override fun invoke(it: Any) = null
}
