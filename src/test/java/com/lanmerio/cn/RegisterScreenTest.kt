/*
 * Drives registration end to end against the server in stubs/server.py: e-mail and password, a
 * slider check that gates sending the code, then the code read from the server's output. Each test
 * starts from TestApp.reset, so preferences are empty and the server runs with the default data.
 */
package com.lanmerio.cn

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lanmerio.cn.network.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class RegisterScreenTest {
    @get:Rule
    val compose = appComposeRule()

    @After
    fun tearDown() = compose.closeActivities()

    @Before
    fun setUp() = TestApp.reset()

    /**
     * The slider is dragged right from its centre by slideDp, converted from dp to pixels for the
     * current density.
     */
    private fun fillInAndSlide(email: String, slideDp: Float) {
        TestApp.launch()
        compose.waitForText("邮箱")
        compose.onNodeWithText("邮箱").performTextInput(email)
        compose.onNodeWithText("密码").performTextInput("secret1")
        compose.onNodeWithText("发送验证码").performClick()
        compose.onNodeWithContentDescription("滑块").performTouchInput { swipeRight(centerX, centerX + slideDp.dp.toPx()) }
    }

    @Test
    fun registersWithTheMailedCodeAndLandsHome() {
        fillInAndSlide("new@user.cn", 300f)
        compose.waitForText("60s")
        // After a code is sent the send button shows the 60s countdown and must be disabled.
        compose.onNodeWithText("60s").assertIsNotEnabled()
        // TestApp.code reads the line the server printed for this address, so this is the code it
        // actually issued.
        compose.onNodeWithText("验证码").performTextInput(TestApp.code("new@user.cn"))
        compose.onNodeWithText("昵称（选填）").performTextInput("小明")
        compose.onNodeWithText("注册").performClick()
        compose.waitForText("你好，小明")
        // The stored token goes out with each call, to the address that api_base_url names.
        assertEquals("new@user.cn", runBlocking { ApiClient.apiService.getProfile() }.body()!!.data.email)
    }

    @Test
    fun refusesAShortSlideAndAWrongCode() {
        fillInAndSlide("wrong@user.cn", 40f)
        // A 40 dp drag is too short and must show the failure text; the full 300 dp drag below
        // then passes.
        compose.onNodeWithText("验证失败，请重试").assertExists()
        compose.onNodeWithContentDescription("滑块").performTouchInput { swipeRight(centerX, centerX + 300.dp.toPx()) }
        compose.waitForText("60s")
        val code = TestApp.code("wrong@user.cn")
        // Adds one and wraps within six digits, so the entry is always wrong: 012345 becomes
        // 012346 and 999999 becomes 000000.
        compose.onNodeWithText("验证码").performTextInput("%06d".format((code.toInt() + 1) % 1_000_000))
        compose.onNodeWithText("注册").performClick()
        compose.waitForText("验证码错误")
    }
}
