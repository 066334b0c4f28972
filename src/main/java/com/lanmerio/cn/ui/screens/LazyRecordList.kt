/*
 * Fills a lazy column from shared page state: one card per loaded check-in record, a load-more
 * footer while more pages remain, and a bottom spacer. The MutableState fields are read each time
 * invoke runs, so the list's shape follows whatever the loaders last wrote into them.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanmerio.cn.data.model.CheckinRecord
import kotlinx.coroutines.CoroutineScope

internal class LazyRecordList(
    private val checkinRecords: MutableState<List<CheckinRecord>>,
    private val hasMore: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val currentPage: MutableState<Int>,
    private val scope: CoroutineScope,
    private val errorMessage: MutableState<String>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Read once so that count, content type and item content all index the same list snapshot.
        val items = checkinRecords.value
        lazyColumn.items(
            count = items.size,
            key = null,
            contentType = ContentTypeAt(NullContentType, items),
            itemContent = CheckinRecordItem(items)
        )
        if (hasMore.value) {
            lazyColumn.item(
                content = LoadMoreFooter(isLoading, currentPage, scope, checkinRecords, hasMore, errorMessage)
            )
        }
        lazyColumn.item(
            content = { Spacer(modifier = Modifier.height(16.dp)) }
        )
    }
}
