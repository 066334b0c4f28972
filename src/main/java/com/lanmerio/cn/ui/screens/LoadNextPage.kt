/*
 * Click handler that asks loadRecords to fetch the page after currentPage and append it to the
 * records already loaded.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.runtime.MutableState
import com.lanmerio.cn.data.model.CheckinRecord
import kotlinx.coroutines.CoroutineScope

internal class LoadNextPage(
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val checkinRecords: MutableState<List<CheckinRecord>>,
    private val hasMore: MutableState<Boolean>,
    private val currentPage: MutableState<Int>,
    private val errorMessage: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The page is read at click time, not construction time: with currentPage at 2, page 3 is
        // requested.
        loadRecords(
            scope = scope,
            isLoading = isLoading,
            checkinRecords = checkinRecords,
            hasMore = hasMore,
            currentPage = currentPage,
            errorMessage = errorMessage,
            page = currentPage.value + 1,
            append = true
        )
    }
}
