/*
 * Draws a back-arrow icon button that calls the caller's onNavigateBack on every click. It holds
 * no state of its own and does not decide where navigation goes.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun ProfileNavigationIcon(onNavigateBack: () -> Unit) = IconButton(onClick = onNavigateBack) {
    Icon(Icons.Default.ArrowBack, contentDescription = null)
}
