package com.lanmerio.cn.ui.screens

import com.lanmerio.cn.data.model.CheckinRecord

// Default content type for list items: none.
internal object NullContentType : (CheckinRecord) -> Any? {
    override fun invoke(record: CheckinRecord): Any? {
        return null
    }
}
