/*
 * Turns offsetX into the thumb's layout offset, rounding x to whole pixels (12.6 becomes 13) and
 * keeping y at 0.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

internal class SlideCaptchaOffset(private val offsetX: MutableState<Float>) : Function1<Density, IntOffset> {
    override fun invoke(density: Density) = IntOffset(offsetX.value.roundToInt(), 0)
}
