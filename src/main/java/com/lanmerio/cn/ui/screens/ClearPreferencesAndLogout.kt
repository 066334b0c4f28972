/*
 * Clears stored preferences, then calls onLogout only after the clear call has returned.
 */
package com.lanmerio.cn.ui.screens

import com.lanmerio.cn.data.repository.PreferencesRepository

// 清空偏好设置并登出
internal suspend fun clearPreferencesAndLogout(
    preferencesRepository: PreferencesRepository,
    onLogout: () -> Unit
) {
    preferencesRepository.clear()
    onLogout()
}
