/*
 * Builds a callback that writes each new text into the emergency e-mail state.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.runtime.MutableState

internal fun ProfileEmergencyEmailChanged(email: MutableState<String>): (String) -> Unit = { value ->
    email.value = value
}
