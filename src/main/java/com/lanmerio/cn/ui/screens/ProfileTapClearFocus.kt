/*
 * Builds a tap handler that ignores the tap position and clears focus.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset

internal fun ProfileTapClearFocus(focusManager: FocusManager): (Offset) -> Unit = {
    focusManager.clearFocus()
}
