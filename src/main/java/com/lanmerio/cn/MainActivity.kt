/*
 * Sets the activity's Compose content to the app theme wrapping a full-screen surface, inside
 * which AppNavigation renders the screens.
 */
package com.lanmerio.cn

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.lanmerio.cn.ui.navigation.AppNavigation
import com.lanmerio.cn.ui.theme.DiaoLeMaTheme

/**
 * 应用主 Activity
 */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            // The theme must enclose the Surface so that MaterialTheme.colorScheme.background
            // resolves to the app's colors rather than the defaults.
            DiaoLeMaTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    AppNavigation()
                }
            }
        }
    }
}
