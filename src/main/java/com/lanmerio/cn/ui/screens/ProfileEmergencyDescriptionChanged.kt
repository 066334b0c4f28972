/*
 * Builds a callback that writes each new text into the description state.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.runtime.MutableState

internal fun ProfileEmergencyDescriptionChanged(description: MutableState<String>): (String) -> Unit = { value ->
    description.value = value
}
