/*
 * Suspending step that asks the API to send a verification code to the entered email. On success
 * it starts a 60-second resend countdown; otherwise it sets errorMessage. isSendingCode is cleared
 * on every path.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.runtime.MutableState
import com.lanmerio.cn.data.model.SendCodeRequest
import com.lanmerio.cn.network.ApiClient
import kotlinx.coroutines.CoroutineScope

internal class SendCodeAction(private val email: MutableState<String>, private val countdown: MutableState<Int>, private val errorMessage: MutableState<String>, private val isSendingCode: MutableState<Boolean>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val response = ApiClient.apiService.sendVerificationCode(
                SendCodeRequest(
                    email = email.value,
                    captchaToken = "verified_token"
                )
            )

            // Both HTTP success and the body's success flag are required.
            if (response.isSuccessful && response.body()?.success == true) {
                // Start the resend countdown in seconds.
                countdown.value = 60
            } else {
                // Uses the server's message if there is one, otherwise a fixed fallback text.
                errorMessage.value = response.body()?.message ?: "发送失败"
            }
        } catch (e: Exception) {
            errorMessage.value = "网络错误: ${e.message}"
        } finally {
            isSendingCode.value = false
        }
    }
}
