/*
 * Maps an index to the key computed for the entry at that position.
 */
package com.example.ui.today

private class TodayItemsKey2(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
