/*
 * Checks history paging: 25 check-ins are posted straight through ApiClient with the login that
 * openHome stored, then the screen must list them newest first and show the oldest only after the
 * load-more button fetches the rest.
 */
package com.lanmerio.cn

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lanmerio.cn.data.model.CheckinRequest
import com.lanmerio.cn.network.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HistoryScreenTest {
    @get:Rule
    val compose = appComposeRule()

    @After
    fun tearDown() = compose.closeActivities()

    @Test
    fun pagesNewestFirstUntilTheLastCheckIn() {
        compose.openHome("history@user.cn")
        // The first argument appears in each row after "位置:", so the numbers reveal the order.
        runBlocking { for (i in 1..25) ApiClient.apiService.checkin(CheckinRequest("第${i}次", null, null)) }
        compose.onNodeWithContentDescription("签到记录").performClick()
        compose.waitForText("位置: 第25次")
        compose.onAllNodesWithText("位置:", substring = true).onFirst().assertTextEquals("位置: 第25次")
        val list = compose.onNode(hasScrollToNodeAction())
        list.performScrollToIndex(20)
        compose.waitForText("加载更多")
        compose.onNodeWithText("加载更多").performClick()
        // The button going away is the sign the test takes that every row has been fetched.
        compose.waitForText("加载更多", gone = true)
        // Index 24 is the 25th row counting from 0, which with newest first must be 第1次 once the
        // second page is in.
        list.performScrollToIndex(24)
        compose.waitForText("位置: 第1次")
        compose.onNodeWithContentDescription("返回").performClick()
        compose.waitForText("你好，tester")
    }
}
