/*
 * Renders what a new user first sees and saves it as a PNG, using TestApp's server and launch with
 * the shared compose rule instead of making assertions.
 */
package com.lanmerio.cn

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start, not a test: launches MainActivity against stubs/server.py and writes what it shows
 * to target/start.png. Run it with: mvn test -Dtest=AppStart
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule
    val compose = appComposeRule()

    @After
    fun tearDown() = compose.closeActivities()

    @Test
    fun start() {
        // start, unlike TestApp.reset, leaves any stored preferences in place.
        TestApp.start()
        val scenario = TestApp.launch()
        compose.waitForText("注册账号")  // a new user's first screen
        scenario.onActivity { activity ->
            val view = activity.window.decorView.rootView
            // The bitmap takes the laid-out decor view's size; GraphicsMode NATIVE on the class is
            // what makes Robolectric draw real pixels into it.
            val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(picture))
            // Quality 100 is ignored for lossless PNG, and the relative path fails if target does
            // not exist.
            File("target/start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
