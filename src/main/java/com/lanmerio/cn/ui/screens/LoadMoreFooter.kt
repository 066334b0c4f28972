package com.lanmerio.cn.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanmerio.cn.data.model.CheckinRecord
import com.lanmerio.cn.ui.theme.primary
import kotlinx.coroutines.CoroutineScope

/**
 * Footer row after the records, shown only while hasMore is true.
 */
internal class LoadMoreFooter(
    private val isLoading: MutableState<Boolean>,
    private val currentPage: MutableState<Int>,
    private val scope: CoroutineScope,
    private val checkinRecords: MutableState<List<CheckinRecord>>,
    private val hasMore: MutableState<Boolean>,
    private val errorMessage: MutableState<String>
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            // While a load runs, the spinner takes the button's place, so a second tap cannot
            // start an overlapping request for the same next page.
            if (isLoading.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(32.dp),
                    color = primary
                )
            } else {
                // A fresh LoadNextPage is made on every recomposition; it keeps only the shared
                // states, so nothing stale is captured.
                TextButton(
                    onClick = LoadNextPage(scope, isLoading, checkinRecords, hasMore, currentPage, errorMessage),
                    content = `ComposableSingletons$HistoryScreenKt`.`lambda-4`
                )
            }
        }
    }
}
