/*
 * Checks that the profile screen refuses a malformed emergency e-mail, then saves nickname,
 * contact e-mail and note, and that leaving and reopening the screen shows the saved values again.
 */
package com.lanmerio.cn

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ProfileScreenTest {
    @get:Rule
    val compose = appComposeRule()

    @After
    fun tearDown() = compose.closeActivities()

    /**
     * Requiring a set-text action picks the editable field labelled with this text and not a plain
     * text node with the same words.
     */
    private fun field(label: String) = compose.onNode(hasText(label) and hasSetTextAction())

    @Test
    fun savesTheNicknameAndEmergencyContact() {
        val scenario = compose.openHome("profile@user.cn")
        compose.onNodeWithContentDescription("个人资料").performClick()
        compose.waitForText("profile@user.cn")
        field("紧急联系人邮箱").performTextReplacement("not-an-email")
        compose.onNodeWithText("保存").performClick()
        compose.waitForText("紧急联系人邮箱格式不正确")
        field("昵称").performTextReplacement("小红")
        field("紧急联系人邮箱").performTextReplacement("mom@home.cn")
        field("紧急情况说明").performTextReplacement("请打电话给我")
        compose.onNodeWithText("保存").performClick()
        compose.waitForText("保存成功")
        // Goes back through the dispatcher as the system back button would; the greeting then
        // confirms home is showing.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("你好，tester")
        compose.onNodeWithContentDescription("个人资料").performClick()
        // Finding the values after reopening shows they come back from saved data rather than from
        // the closed screen.
        compose.waitForText("mom@home.cn")
        compose.onNodeWithText("小红").assertExists()
        compose.onNodeWithText("请打电话给我").assertExists()
    }
}
