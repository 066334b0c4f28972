/*
 * Builds the lazy-list item lambda that draws the check-in record at the given index of items as a
 * CheckinRecordCard.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lanmerio.cn.data.model.CheckinRecord

internal fun CheckinRecordItem(
    items: List<CheckinRecord>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    CheckinRecordCard(record = items[index])
}
