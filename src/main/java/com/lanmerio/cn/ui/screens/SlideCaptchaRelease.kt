/*
 * Drag-end handler for the slide captcha. It either snaps the thumb to the target, marks it
 * verified and calls onSuccess, or shows the error and sends the thumb back to 0.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.runtime.MutableState

internal class SlideCaptchaRelease(private val targetPosition: Float, private val onSuccess: Function0<Unit>, private val offsetX: MutableState<Float>, private val isVerified: MutableState<Boolean>, private val showError: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        // The slide counts as solved once it reaches 90% of the target.
        if (offsetX.value >= targetPosition * 0.9f) {
            // With a target of 200 the threshold is 180, so a release at 185 snaps to 200 and a
            // release at 170 resets.
            offsetX.value = targetPosition
            isVerified.value = true
            onSuccess()
        } else {
            showError.value = true
            offsetX.value = 0f
        }
    }
}
