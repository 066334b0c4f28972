/*
 * Horizontal drag handler for the slide captcha that moves the thumb only while it is unverified.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange

internal class SlideCaptchaDrag(private val targetPosition: Float, private val isVerified: MutableState<Boolean>, private val showError: MutableState<Boolean>, private val offsetX: MutableState<Float>) : Function2<PointerInputChange, Float, Unit> {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        if (!isVerified.value) {
            showError.value = false
            // Clamped to 0..targetPosition. With a target of 200, a drag of +50 from 180 gives
            // 200, and a drag of -300 from 100 gives 0.
            offsetX.value = (offsetX.value + dragAmount).coerceIn(0f, targetPosition)
        }
    }
}
