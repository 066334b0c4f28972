/*
 * Builds a keyboard action that takes focus away from whichever field currently holds it.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager

internal fun ProfileKeyboardDoneAction(focusManager: FocusManager): KeyboardActionScope.() -> Unit = {
    focusManager.clearFocus()
}
