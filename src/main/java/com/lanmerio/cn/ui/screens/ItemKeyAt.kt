/*
 * Turns a per-record key function into an index-based key function by looking the record up in
 * items.
 */
package com.lanmerio.cn.ui.screens

import com.lanmerio.cn.data.model.CheckinRecord

internal class ItemKeyAt(
    private val key: (CheckinRecord) -> Any,
    private val items: List<CheckinRecord>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
