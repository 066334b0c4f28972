package com.lanmerio.cn.ui.screens

import androidx.compose.runtime.MutableState
import com.lanmerio.cn.data.model.VersionInfo
import com.lanmerio.cn.data.repository.PreferencesRepository

// 保存最后检查的版本
private suspend fun saveLastCheckedVersion(
    preferencesRepository: PreferencesRepository,
    versionInfo: MutableState<VersionInfo?>
) {
    // Throws NullPointerException unless versionInfo.value is set before this call.
    preferencesRepository.setLastCheckedVersion(versionInfo.value!!.versionCode)
}
