/*
 * Click callback that inverts the shared password-visible flag, so two calls restore its original
 * value.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.runtime.MutableState

internal class PasswordVisibilityToggle(private val passwordVisible: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        passwordVisible.value = !passwordVisible.value
    }
}
