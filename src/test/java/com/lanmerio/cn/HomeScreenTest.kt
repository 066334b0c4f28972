/*
 * Tests the home screen against the server in stubs/server.py, reading results back from the
 * screen, from ApiClient and from the preferences repository. Every test but one starts with
 * openHome, which clears preferences, registers a fresh user at 31.2304, 121.4737 and launches
 * MainActivity. Some tests pass dismissDialogs = false or their own data file so the announcement
 * and update dialogs stay open to be checked.
 */
package com.lanmerio.cn

import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.gms.location.LocationServices
import com.lanmerio.cn.network.ApiClient
import com.lanmerio.cn.ui.screens.fetchCurrentLocation
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(AndroidJUnit4::class)
class HomeScreenTest {
    @get:Rule
    val compose = appComposeRule()

    @After
    fun tearDown() = compose.closeActivities()

    /**
     * A getter rather than a stored value, so each access reaches the repository of the
     * application instance that the current test runs with.
     */
    private val preferences get() = DiaoLeMaApp.instance.preferencesRepository

    @Test
    fun checksInWithTheLocationAndRefreshesTheStatus() {
        compose.openHome("checkin@user.cn")
        compose.waitForText("GPS: 31.2304, 121.4737")
        compose.onNodeWithText("签到").performClick()
        compose.waitForText("签到成功")
        compose.onNodeWithText("位置: 31.2304, 121.4737").assertExists()
        // The no-earlier-check-in placeholder must be gone, which shows the status was fetched
        // again after checking in.
        compose.onNodeWithText("上次签到: 暂无").assertDoesNotExist()
    }

    @Test
    fun sendsTheDevicePositionAndShowsTheAnswer() {
        compose.openHome("location@user.cn")
        compose.waitForText("GPS: 31.2304, 121.4737")
        compose.onNodeWithText("IP: 127.0.0.1（本机）").assertExists()
        // Reading the profile back proves the simulated latitude reached the server; doubles are
        // compared within 1e-9.
        assertEquals(31.2304, runBlocking { ApiClient.apiService.getProfile() }.body()!!.data.lastLatitude!!, 1e-9)
    }

    @Test
    fun noLocationFixGivesUpWithoutAPlace() = runTest {
        val client = LocationServices.getFusedLocationProviderClient(ApplicationProvider.getApplicationContext<DiaoLeMaApp>())
        // setLocation is never called here, so the stub client finds no last known location and
        // fetchCurrentLocation must return null.
        assertNull(fetchCurrentLocation(client))
    }

    @Test
    fun announcementDismissedTodayStaysHidden() {
        val scenario = compose.openHome("notice@user.cn", dismissDialogs = false)
        compose.waitForText("欢迎使用")
        compose.onNodeWithText("知道了").performClick()
        compose.waitForText("欢迎使用", gone = true)
        // recreate rebuilds the activity, so a hidden announcement shows the dismissal was stored,
        // not just held in composition; the reappearing update offer shows the dialogs have
        // loaded.
        scenario.recreate()
        compose.waitForText("发现新版本 3.0.0")
        compose.onNodeWithText("欢迎使用").assertDoesNotExist()
    }

    @Test
    fun updateOfferOpensTheDownloadAndLaterRemembersTheVersion() {
        compose.openHome("update@user.cn", dismissDialogs = false)
        compose.waitForText("发现新版本 3.0.0")
        compose.onNodeWithText("更新").performClick()
        // Robolectric records started activities instead of running them, so the download intent
        // can be inspected here.
        val opened = shadowOf(ApplicationProvider.getApplicationContext<DiaoLeMaApp>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.com/app-3.0.0.apk", opened.action to opened.dataString)
        compose.onNodeWithText("稍后").performClick()
        compose.waitForText("发现新版本 3.0.0", gone = true)
        // The stored value is the version code 3, not the name 3.0.0.
        assertEquals(3, runBlocking { preferences.getLastCheckedVersion().first() })
    }

    @Test
    fun forcedUpdateCannotBePutOff() {
        val data = File.createTempFile("forced", ".json")
        // One version marked is_force_update 1 and no announcements, so the update dialog is the
        // only one and must offer no way to put it off.
        data.writeText("""{"announcements": [], "notifications": [], "versions": [{"id": 1, "version_code": 9,
            "version_name": "9.0", "download_url": "https://example.com/9.apk", "description": null, "is_force_update": 1}]}""")
        compose.openHome("forced@user.cn", data.path, dismissDialogs = false)
        compose.waitForText("发现新版本 9.0")
        compose.onNodeWithText("稍后").assertDoesNotExist()
    }

    @Test
    fun notificationsCountUnreadUntilMarkedRead() {
        compose.openHome("bell@user.cn")
        // The badge starts at 2 unread; opening one notification drops it to 1, and marking all
        // read hides the count.
        compose.waitForText("2")
        compose.onNodeWithContentDescription("通知").performClick()
        compose.onNodeWithText("设置紧急联系人").performClick()
        compose.waitForText("1")
        compose.onNodeWithText("全部已读").performClick()
        compose.waitForText("1", gone = true)
        assertEquals(setOf(1, 2), runBlocking { preferences.getReadNotificationIds().first() })
    }

    @Test
    fun aRefusedCallShowsUntilDismissed() {
        compose.openHome("stale@user.cn")
        // The absolute path differs as text from "stubs/data.json", so start replaces the server
        // process and the stored token belongs to a user the new process never saw.
        TestApp.start(File("stubs/data.json").absolutePath)  // a new server: the token is unknown there
        compose.onNodeWithText("签到").performClick()
        compose.waitForText("请求失败")
        compose.onNodeWithText("确定").performClick()
        compose.waitForText("请求失败", gone = true)
    }

    @Test
    fun logoutClearsTheLoginAndReturnsToRegister() {
        compose.openHome("logout@user.cn")
        compose.onNodeWithContentDescription("退出登录").performClick()
        compose.waitForText("注册账号")
        // ApiClient sends whatever token is stored, so a 401 shows the login was cleared.
        assertEquals(401, runBlocking { ApiClient.apiService.getProfile() }.code())
    }
}
