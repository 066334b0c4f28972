/*
 * Persists the ids of every currently loaded notification as read, then merges them into the
 * in-memory read set.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.runtime.MutableState
import com.lanmerio.cn.data.model.Notification
import com.lanmerio.cn.data.repository.PreferencesRepository

// 标记所有通知为已读
internal suspend fun markAllNotificationsAsRead(
    preferencesRepository: PreferencesRepository,
    notifications: MutableState<List<Notification>>,
    readNotificationIds: MutableState<Set<Int>>
) {
    val notificationIds = notifications.value.map { it.id }
    preferencesRepository.markAllNotificationsAsRead(notificationIds)
    // The set union keeps earlier reads: for example, {1} plus loaded ids [2, 3] gives {1, 2, 3}.
    readNotificationIds.value = readNotificationIds.value + notificationIds.toSet()
}
