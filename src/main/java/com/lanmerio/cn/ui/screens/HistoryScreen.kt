/*
 * Shows the user's check-in history one page at a time. The list, paging and error state live in
 * remembered MutableStates that are handed to loadRecords. loadRecords fetches one page in the
 * screen's coroutine scope and either replaces the list or extends it. The first page loads once
 * when the screen enters composition, and the retry button reuses the same reload.
 * CheckinRecordCard draws one record.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanmerio.cn.data.model.CheckinRecord
import com.lanmerio.cn.network.ApiClient
import com.lanmerio.cn.ui.theme.TextPrimary
import com.lanmerio.cn.ui.theme.TextSecondary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Records requested per page; hasMore compares the loaded count against the server's total.
 */
private const val PAGE_SIZE = 20

// 签到记录页
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryScreen(onNavigateBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val isLoading = remember { mutableStateOf(false) }
    val checkinRecords = remember { mutableStateOf<List<CheckinRecord>>(emptyList()) }
    val hasMore = remember { mutableStateOf(false) }
    // Last page that loaded successfully; it changes only when a request succeeds.
    val currentPage = remember { mutableStateOf(1) }
    val errorMessage = remember { mutableStateOf("") }
    // Built once and remembered, so the initial effect and the retry button share the same reload
    // object.
    val reload = remember { ReloadFirstPage(scope, isLoading, checkinRecords, hasMore, currentPage, errorMessage) }

    // Keyed on Unit, so the first page loads once each time the screen is entered, not on every
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    Scaffold(
        topBar = { TopAppBar(title = { Text("签到记录") }, navigationIcon = HistoryBackButtonContent(onNavigateBack)) }
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            // The error text and retry button sit above the list, which keeps whatever records
            // have already loaded.
            if (errorMessage.value.isNotEmpty()) {
                Text(errorMessage.value, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp))
                TextButton(onClick = reload) { Text("重试") }
            }
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                content = LazyRecordList(checkinRecords, hasMore, isLoading, currentPage, scope, errorMessage)
            )
        }
    }
}

// 加载一页签到记录；append 为 true 时接在已有记录之后
internal fun loadRecords(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    checkinRecords: MutableState<List<CheckinRecord>>,
    hasMore: MutableState<Boolean>,
    currentPage: MutableState<Int>,
    errorMessage: MutableState<String>,
    page: Int = 1,
    append: Boolean = false
) {
    // Set before the coroutine starts so the loading state is visible at once; any stale error is
    // cleared at the same moment.
    isLoading.value = true
    errorMessage.value = ""
    scope.launch {
        try {
            val response = ApiClient.apiService.getCheckinHistory(page, PAGE_SIZE)
            val data = response.body()?.data
            // The HTTP status, the success flag and a non-null data must all hold; otherwise the
            // list and page stay as they were and only the message changes.
            if (response.isSuccessful && response.body()?.success == true && data != null) {
                // append true adds the new page after the existing records; false replaces them,
                // as a reload from page 1 does.
                checkinRecords.value = if (append) checkinRecords.value + data.list else data.list
                currentPage.value = page
                // Example: with a total of 45, page 1 leaves 20 loaded, so more remain; after page
                // 3 all 45 are loaded, which is not less than 45, so hasMore becomes false.
                hasMore.value = checkinRecords.value.size < data.total
            } else {
                // Retrofit gives no parsed body for non-2xx replies, so those fall back to "加载失败".
                errorMessage.value = response.body()?.message ?: "加载失败"
            }
        } catch (e: Exception) {
            errorMessage.value = "网络错误: ${e.message}"
        } finally {
            // Runs after success, failure and exceptions alike, so loading is never left switched
            // on.
            isLoading.value = false
        }
    }
}

// 单条签到记录
@Composable
internal fun CheckinRecordCard(record: CheckinRecord) {
    Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(record.createdAt, color = TextPrimary, fontWeight = FontWeight.Bold)
            Text("IP: ${record.ip}", color = TextSecondary, fontSize = 14.sp)
            Text("位置: ${record.location ?: "未知"}", color = TextSecondary, fontSize = 14.sp)
            // Coordinates are shown only when both are present; a missing location falls back to
            // "未知".
            if (record.latitude != null && record.longitude != null) {
                Text("坐标: ${record.latitude}, ${record.longitude}", color = TextSecondary, fontSize = 14.sp)
            }
        }
    }
}
