/*
 * Shared setup for the UI tests: one server process from stubs/server.py for the whole run, a
 * compose rule that owns no activity, and helpers that clear preferences, register a user, fix the
 * location and launch MainActivity. TestApp owns the process and its standard output, which start
 * reads once to wait for the server and code later reads for verification codes. launch records
 * every scenario so that closeActivities can close them after each test.
 */
package com.lanmerio.cn

import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lanmerio.cn.data.model.AuthData
import com.lanmerio.cn.data.model.RegisterRequest
import com.lanmerio.cn.data.model.SendCodeRequest
import com.lanmerio.cn.network.ApiClient
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.robolectric.Shadows.shadowOf
import java.io.BufferedReader

/**
 * A compose rule whose effects resume on the main thread, as the app's own do; the default one
 * resumes them on whatever thread a request ends on.
 */
@OptIn(ExperimentalTestApi::class)
fun appComposeRule() = createEmptyComposeRule(effectContext = StandardTestDispatcher())

/**
 * Polls for up to 10 seconds for a node whose text equals this one, or with gone until none does,
 * and throws on timeout.
 */
fun ComposeTestRule.waitForText(text: String, gone: Boolean = false) =
    waitUntil(10_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() == gone }

/**
 * Registers a user at a known place and opens home; unless told otherwise, puts off the day's
 * announcement and the update offer there as the user would.
 */
fun ComposeTestRule.openHome(email: String, data: String = "stubs/data.json", dismissDialogs: Boolean = true) = TestApp.run {
    // Clearing preferences before registering means only this user's login is stored.
    reset(data)
    registerUser(email)
    // The location is simulated before launch so a fix already exists when home asks for one.
    setLocation(31.2304, 121.4737)
    val scenario = launch()
    waitForText("你好，tester")
    if (dismissDialogs) {
        // Each dialog must appear, be closed and vanish before the next is awaited, in this order.
        for ((title, button) in listOf("欢迎使用" to "知道了", "发现新版本 3.0.0" to "稍后")) {
            waitForText(title)
            onNodeWithText(button).performClick()
            waitForText(title, gone = true)
        }
    }
    scenario
}

/**
 * Closes what the test launched and lets the main thread finish its work: Robolectric drops
 * what is left queued there, and Compose applies no state changes after a dropped one.
 */
fun ComposeTestRule.closeActivities() {
    TestApp.scenarios.forEach { it.close() }
    TestApp.scenarios.clear()
    waitForIdle()
}

/**
 * stubs/server.py on the app's base URL, one for the whole run, and the setup that the tests share.
 */
object TestApp {
    private var process: Process? = null
    private lateinit var output: BufferedReader
    /**
     * Compared as text, so the same file named by another path restarts the server.
     */
    private var dataFile = ""
    /**
     * Filled by launch and emptied by closeActivities.
     */
    val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    /** Starts the server with the given data file, unless it already runs with that one. */
    fun start(data: String = "stubs/data.json") {
        if (process?.isAlive == true && data == dataFile) return
        // The old process is destroyed and awaited so it has ended before a new one starts on port
        // 8080.
        process?.run { destroy(); waitFor() }
        val started = ProcessBuilder("python3", "stubs/server.py", "8080", data)
            .redirectError(ProcessBuilder.Redirect.DISCARD).start()
        // The hook stops the server when the JVM exits so it does not keep running after the
        // tests.
        Runtime.getRuntime().addShutdownHook(Thread { started.destroy() })
        output = started.inputStream.bufferedReader()
        // Blocks until the server prints its first line, then drops that line.
        output.readLine()
        process = started
        dataFile = data
    }

    /** The code that the server printed for this e-mail. */
    fun code(email: String): String = generateSequence { output.readLine() }
        .first { it.startsWith("verification code for $email:") }.takeLast(6)

    /** A fresh app: empty preferences and the server running. */
    fun reset(data: String = "stubs/data.json") {
        runBlocking { DiaoLeMaApp.instance.preferencesRepository.clear() }
        start(data)
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }

    /** Registers a user through ApiClient and stores the login, as RegisterSubmit does. */
    fun registerUser(email: String): AuthData = runBlocking {
        ApiClient.apiService.sendVerificationCode(SendCodeRequest(email, "test"))
        // body()!! throws if registration fails, which ends the test at setup.
        val data = ApiClient.apiService.register(RegisterRequest(email, "secret1", code(email), "tester")).body()!!.data
        DiaoLeMaApp.instance.preferencesRepository.setToken(data.token)
        DiaoLeMaApp.instance.preferencesRepository.setUserInfo(data.user.id, data.user.email, data.user.nickname)
        data
    }

    /** Grants the location permission and puts the device at a known place. */
    fun setLocation(latitude: Double, longitude: Double) {
        val app = ApplicationProvider.getApplicationContext<DiaoLeMaApp>()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = latitude
        location.longitude = longitude
        // A current time keeps this fix the newest, since the stub client returns the last known
        // location with the latest time.
        location.time = System.currentTimeMillis()
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
    }
}
