/*
 * Click handler that calls loadRecords with the shared state holders and passes no page or append
 * argument, leaving both to loadRecords.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.runtime.MutableState
import com.lanmerio.cn.data.model.CheckinRecord
import kotlinx.coroutines.CoroutineScope

internal class ReloadFirstPage(
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val checkinRecords: MutableState<List<CheckinRecord>>,
    private val hasMore: MutableState<Boolean>,
    private val currentPage: MutableState<Int>,
    private val errorMessage: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Unlike LoadNextPage, no page number is derived from currentPage here.
        loadRecords(
            scope = scope,
            isLoading = isLoading,
            checkinRecords = checkinRecords,
            hasMore = hasMore,
            currentPage = currentPage,
            errorMessage = errorMessage
        )
    }
}
