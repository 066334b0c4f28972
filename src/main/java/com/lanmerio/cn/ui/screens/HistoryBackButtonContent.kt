/*
 * Produces a composable lambda that draws a back-arrow icon button whose click calls
 * onNavigateBack directly. The content description gives the icon its accessibility label.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal fun HistoryBackButtonContent(
    onNavigateBack: () -> Unit
): @Composable () -> Unit = {
    IconButton(
        onClick = onNavigateBack,
        content = { Icon(Icons.Default.ArrowBack, contentDescription = "返回") }
    )
}
