/*
 * Suspends inside a pointer-input block and clears focus on every tap through ProfileTapClearFocus
 * until the gesture coroutine is cancelled.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.ProfileTapGestures(focusManager: FocusManager) = detectTapGestures(onTap = ProfileTapClearFocus(focusManager))
