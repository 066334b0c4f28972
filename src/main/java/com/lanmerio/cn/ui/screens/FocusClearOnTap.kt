/*
 * Tap callback that ignores where the tap landed and clears the current focus through the given
 * FocusManager.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset

internal class FocusClearOnTap(private val focusManager: FocusManager) : Function1<Offset, Unit> {
    override fun invoke(offset: Offset) {
        focusManager.clearFocus()
    }
}
