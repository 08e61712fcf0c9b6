/*
 * Checks the launch flow under Robolectric: the splash screen finishes and opens either onboarding
 * or the main screen, depending on a boolean in the app's shared preferences. Onboarding's button
 * sets that flag. Both tests read it through the same preferences name the app uses.
 */
package com.elravan.fluidsynthhelloworld

import Data.GeneralData

import android.content.Context
import android.os.Looper

import com.airbnb.lottie.LottieTask

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.time.Duration
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences(GeneralData.sharedPrefsName, Context.MODE_PRIVATE)

    /** Launches the app as a phone's launcher does and returns the screen the splash opens. */
    private fun launch(): String? {
        val intro = Robolectric.buildActivity(IntroActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        // Runs the main looper half a second on, so the splash's posted work happens before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(intro.get().isFinishing)
        return shadowOf(app).nextStartedActivity?.component?.className
    }

    @Test
    fun theSplashOpensOnboardingOnAFirstLaunchAndTheMainScreenLater() {
        assertEquals(onBoardActivity::class.java.name, launch())
        // commit writes at once, so the second launch reads the flag as set.
        prefs.edit().putBoolean(GeneralData.onBoardName, true).commit()
        assertEquals(MainActivity::class.java.name, launch())
    }

    @Test
    fun gotItStoresTheFlagAndOpensTheMainScreen() {
        // Lottie then loads on the calling thread, so the composition is ready once the looper has
        // idled.
        LottieTask.EXECUTOR = Executor(Runnable::run)
        val onBoard = Robolectric.buildActivity(onBoardActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNotNull(onBoard.animation.composition)

        onBoard.btnGotIt.performClick()

        assertTrue(prefs.getBoolean(GeneralData.onBoardName, false))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(onBoard.isFinishing)
    }
}
