/*
 * Turns a list index into the content-type function's result for that entry.
 */
package com.example.ui.today

private class TodayItemsContentType19(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
