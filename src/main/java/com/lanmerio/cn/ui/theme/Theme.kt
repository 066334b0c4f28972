/*
 * Builds the app's fixed color palette and a Material 3 light scheme from it, which DiaoLeMaTheme
 * wraps around its content.
 */
package com.lanmerio.cn.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val Primary = Color(0xFF4A7DFF)
val Background = Color(0xFFF5F7FA)
val Divider = Color(0xFFE0E0E0)
val TextPrimary = Color(0xFF212121)
val TextSecondary = Color(0xFF757575)
val OrangeWarning = Color(0xFFFF9800)
val ErrorRed = Color(0xFFD32F2F)

// 应用主题
@Composable
fun DiaoLeMaTheme(content: @Composable () -> Unit) {
    // Only five roles are set, and the rest keep lightColorScheme defaults; the other colors reach
    // screens only by direct reference, and no dark scheme exists.
    MaterialTheme(
        colorScheme = lightColorScheme(primary = Primary, background = Background, surface = Color.White, error = ErrorRed, onSurface = TextPrimary),
        content = content
    )
}
