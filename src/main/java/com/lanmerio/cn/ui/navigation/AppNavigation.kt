/*
 * Picks the first screen from the saved login state and connects the four routes. The stored flag
 * is read once and nothing is drawn until it arrives. Registering and logging out clear the whole
 * back stack, so Back cannot return across the login boundary.
 */
package com.lanmerio.cn.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.lanmerio.cn.DiaoLeMaApp
import com.lanmerio.cn.ui.screens.HistoryScreen
import com.lanmerio.cn.ui.screens.HomeScreen
import com.lanmerio.cn.ui.screens.ProfileScreen
import com.lanmerio.cn.ui.screens.RegisterScreen
import kotlinx.coroutines.flow.first

/**
 * 应用导航：已保存令牌时从首页开始，否则从注册页开始
 */
@Composable
fun AppNavigation() {
    val preferencesRepository = DiaoLeMaApp.instance.preferencesRepository
    val navController = rememberNavController()
    // Starts as null and is filled once from the first value that isLoggedIn emits.
    val isLoggedIn by produceState<Boolean?>(null) { value = preferencesRepository.isLoggedIn().first() }
    // Returning while the value is still null draws nothing, so NavHost is built only once the
    // start route is known and never shows the wrong first screen.
    val loggedIn = isLoggedIn ?: return
    // Registering and logging out leave nothing to go back to.
    val startOver: (String) -> Unit = { route ->
        navController.navigate(route) { popUpTo(navController.graph.id) { inclusive = true } }
    }

    // The start destination is fixed when the host is first built; later moves between register
    // and home go through startOver.
    NavHost(navController = navController, startDestination = if (loggedIn) "home" else "register") {
        composable("register") {
            RegisterScreen(preferencesRepository, onNavigateToHome = { startOver("home") })
        }
        composable("home") {
            HomeScreen(
                preferencesRepository,
                onNavigateToHistory = { navController.navigate("history") },
                onNavigateToProfile = { navController.navigate("profile") },
                onLogout = { startOver("register") }
            )
        }
        // Both sub-screens simply pop back to home.
        composable("history") { HistoryScreen(onNavigateBack = { navController.popBackStack() }) }
        composable("profile") { ProfileScreen(onNavigateBack = { navController.popBackStack() }) }
    }
}
