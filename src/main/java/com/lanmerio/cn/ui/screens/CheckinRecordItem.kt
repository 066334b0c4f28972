package com.lanmerio.cn.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lanmerio.cn.data.model.CheckinRecord

/**
 * Uses the list captured at build time; index must be below its size.
 */
internal class CheckinRecordItem(
    private val items: List<CheckinRecord>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        CheckinRecordCard(record = items[index])
    }
}
