/*
 * Builds a callback that writes each edited nickname into the given state.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.runtime.MutableState

internal fun ProfileNicknameChanged(nickname: MutableState<String>): (String) -> Unit = { value ->
    nickname.value = value
}
