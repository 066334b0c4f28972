/*
 * Resets the shared error state to null so the UI shows no message.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.runtime.MutableState

// 清空错误消息
internal fun clearErrorMessage(errorMessage: MutableState<String?>) {
    errorMessage.value = null
}
