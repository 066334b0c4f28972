/*
 * Records today's date in preferences as the announcement dismissal date, then hides the dialog.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.runtime.MutableState
import com.lanmerio.cn.data.repository.PreferencesRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// 关闭公告并记录今天的日期为关闭日期
internal suspend fun dismissAnnouncement(
    preferencesRepository: PreferencesRepository,
    showAnnouncementDialog: MutableState<Boolean>
) {
    // Uses the default locale and the current time in the device time zone.
    val todayStr = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        .format(Date())
    preferencesRepository.setAnnouncementDismissedDate(todayStr)
    // Runs after the write returns, so a throwing write leaves the dialog shown.
    showAnnouncementDialog.value = false
}
