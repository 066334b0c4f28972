/*
 * Saves the current versionCode as last checked. versionInfo.value must be non-null, or !! throws.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.runtime.MutableState
import com.lanmerio.cn.data.model.VersionInfo
import com.lanmerio.cn.data.repository.PreferencesRepository

// 保存最后检查的版本
internal suspend fun saveLastCheckedVersion(
    preferencesRepository: PreferencesRepository,
    versionInfo: MutableState<VersionInfo?>
) {
    preferencesRepository.setLastCheckedVersion(versionInfo.value!!.versionCode)
}
