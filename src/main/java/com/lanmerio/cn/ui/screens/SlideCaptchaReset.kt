/*
 * Puts the captcha thumb back at its start by setting offsetX to 0.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.runtime.MutableState

internal class SlideCaptchaReset(private val offsetX: MutableState<Float>) : Function0<Unit> {
    override fun invoke() {
        offsetX.value = 0f
    }
}
