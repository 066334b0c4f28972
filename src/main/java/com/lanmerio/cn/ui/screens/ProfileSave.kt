/*
 * Sends the profile form to the server and reports the outcome through shared state holders. Blank
 * fields are sent as null, and a confirmed success sets successMessage. Any other response or
 * exception sets errorMessage, and isSaving is reset in every case.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.runtime.MutableState

import com.lanmerio.cn.data.model.UpdateProfileRequest
import com.lanmerio.cn.network.ApiClient

internal suspend fun saveProfile(
    nickname: MutableState<String>,
    emergencyEmail: MutableState<String>,
    emergencyDescription: MutableState<String>,
    successMessage: MutableState<String?>,
    errorMessage: MutableState<String?>,
    isSaving: MutableState<Boolean>,
) {
    try {
        val response = ApiClient.apiService.updateProfile(
            UpdateProfileRequest(
                nickname.value.takeIf { it.isNotBlank() },
                emergencyEmail.value.takeIf { it.isNotBlank() },
                emergencyDescription.value.takeIf { it.isNotBlank() },
            )
        )
        // Both an HTTP 2xx status and a body flag of true are required. A null body therefore
        // counts as a failure and falls back to the generic message.
        if (response.isSuccessful && response.body()?.success == true) {
            successMessage.value = "保存成功"
        } else {
            errorMessage.value = response.body()?.message ?: "保存失败"
        }
    } catch (e: Exception) {
        errorMessage.value = "网络错误: ${e.message}"
    } finally {
        isSaving.value = false
    }
}
