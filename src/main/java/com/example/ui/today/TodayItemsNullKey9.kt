package com.example.ui.today

/**
 * Ignores whatever item it receives and always returns null as result.
 */
private object TodayItemsNullKey9 : (Any?) -> Nothing? {

    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
