/*
 * Adapts a per-record content-type function to the index-based form lazy lists take, looking each
 * record up in items.
 */
package com.lanmerio.cn.ui.screens

import com.lanmerio.cn.data.model.CheckinRecord

internal class ContentTypeAt(
    private val contentType: (CheckinRecord) -> Any?,
    private val items: List<CheckinRecord>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
