/*
 * Draws the list's bottom footer: a centered spinner while a load runs, otherwise a text button
 * that requests the next page. The button's LoadNextPage receives the same state holders as the
 * footer, so the results of a load show up through isLoading, checkinRecords, hasMore and
 * currentPage.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanmerio.cn.data.model.CheckinRecord
import com.lanmerio.cn.ui.theme.Primary
import kotlinx.coroutines.CoroutineScope

internal fun LoadMoreFooter(
    isLoading: MutableState<Boolean>,
    currentPage: MutableState<Int>,
    scope: CoroutineScope,
    checkinRecords: MutableState<List<CheckinRecord>>,
    hasMore: MutableState<Boolean>,
    errorMessage: MutableState<String>
): @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        // The button is not shown while isLoading is true, so no second page request can be
        // started from this footer during a load.
        if (isLoading.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(32.dp),
                color = Primary
            )
        } else {
            // A new LoadNextPage is built on each composition, capturing the current state
            // holders.
            TextButton(
                onClick = LoadNextPage(scope, isLoading, checkinRecords, hasMore, currentPage, errorMessage),
                content = { Text("加载更多", color = Primary) }
            )
        }
    }
}
