/*
 * Suspending submit step for registration. It sends the form fields held in Compose state to the
 * API. On success it stores the returned token and user info, then navigates home. Every failure
 * path writes errorMessage instead.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.runtime.MutableState
import com.lanmerio.cn.data.model.RegisterRequest
import com.lanmerio.cn.data.repository.PreferencesRepository
import com.lanmerio.cn.network.ApiClient
import kotlinx.coroutines.CoroutineScope

internal class RegisterSubmit(private val preferencesRepository: PreferencesRepository, private val onNavigateToHome: Function0<Unit>, private val email: MutableState<String>, private val password: MutableState<String>, private val verificationCode: MutableState<String>, private val nickname: MutableState<String>, private val errorMessage: MutableState<String>, private val isLoading: MutableState<Boolean>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // A blank or whitespace-only nickname is sent as null rather than as text.
            val response = ApiClient.apiService.register(
                RegisterRequest(
                    email = email.value,
                    password = password.value,
                    code = verificationCode.value,
                    nickname = nickname.value.ifBlank { null }
                )
            )

            // A 2xx reply whose body has success false, or whose body is null, goes to the else
            // branch.
            if (response.isSuccessful && response.body()?.success == true) {
                // The data is force-unwrapped, so a successful body without data throws and is
                // reported as a network error.
                val data = response.body()!!.data!!
                preferencesRepository.setToken(data.token)
                preferencesRepository.setUserInfo(data.user.id, data.user.email, data.user.nickname)
                onNavigateToHome()
            } else {
                errorMessage.value = response.body()?.message ?: "注册失败"
            }
        } catch (e: Exception) {
            errorMessage.value = "网络错误: ${e.message}"
        } finally {
            // Runs after success, server failure and exceptions alike, so isLoading is always
            // reset.
            isLoading.value = false
        }
    }
}
