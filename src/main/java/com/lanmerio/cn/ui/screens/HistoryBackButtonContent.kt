package com.lanmerio.cn.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Top-bar navigation icon; a tap only calls onNavigateBack.
 */
internal class HistoryBackButtonContent(
    private val onNavigateBack: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = onNavigateBack,
            content = `ComposableSingletons$HistoryScreenKt`.`lambda-2`
        )
    }
}
