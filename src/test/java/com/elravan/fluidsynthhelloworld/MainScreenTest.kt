package com.elravan.fluidsynthhelloworld

import Adapters.HorizontalPickerAdapter

import Data.MusicData

import DorreNor.BoxRecycler
import DorreNor.BoxView

import android.os.Looper
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

import java.io.File
import java.time.Duration
import javax.sound.sampled.AudioSystem
import kotlin.math.abs
import kotlin.math.log2

/**
 * The main screen as a person uses it, with the native engine behind it: what it plays is read
 * back from the WAV file that stands in for the speaker.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val screens = ArrayList<ActivityController<MainActivity>>()
    private var startedAt = 0L
    private val speaker = File("target/cpp/speaker.wav")
    private lateinit var sound: ShortArray
    private var rate = 0.0

    @Before
    fun freshProcess() {
        // MusicData lives as long as the process, which Robolectric keeps from test to test.
        MusicData.currentPitch = 2
        MusicData.currentFirstString = 7
        MusicData.currentFirstDuration = 1
        MusicData.currentLastDuration = 1
        MusicData.currentBpm = 90
    }

    @After
    fun closeAll() = screens.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }

    private fun open(): MainActivity {
        // A phone's window manager gives the new window focus; Robolectric leaves that to its caller.
        screens.add(Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true))
        idle()
        return screens.last().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun press(main: MainActivity) {
        main.startbtn.performClick()
        startedAt = System.nanoTime()
    }

    /** Seconds since START was pressed, on the clock of the WAV read back by [listen]. */
    private fun now() = (System.nanoTime() - startedAt) / 1e9

    /** Closes the screen, which frees the engine and ends the WAV, and reads it back from START on. */
    private fun listen() {
        closeAll()
        val wav = AudioSystem.getAudioInputStream(speaker)
        val bytes = wav.readAllBytes()
        val frame = wav.format.frameSize
        rate = wav.format.frameRate.toDouble()
        val all = ShortArray(bytes.size / frame) { ((bytes[it * frame + 1].toInt() shl 8) or (bytes[it * frame].toInt() and 0xff)).toShort() }
        sound = all.copyOfRange(all.indexOfFirst { abs(it.toInt()) > 1000 }, all.size)
    }

    private fun peak(from: Double, to: Double) =
        (from * rate).toInt().until(minOf((to * rate).toInt(), sound.size)).maxOf { abs(sound[it].toInt()) }

    /** The MIDI key that sounds from [at] seconds on: YIN's first dip in the difference of 0.2 s. */
    private fun keyAt(at: Double): Double {
        val start = (at * rate).toInt()
        val span = (0.2 * rate).toInt()
        val dips = DoubleArray(1500)
        var sum = 0.0
        for (lag in 1 until dips.size) {
            val difference = (start until start + span).sumOf { (sound[it] - sound[it + lag]).toDouble().let { d -> d * d } }
            sum += difference
            dips[lag] = difference * lag / sum
        }
        var lag = (1 until dips.size).first { dips[it] < 0.1 }
        while (dips[lag + 1] < dips[lag]) lag++
        return 69 + 12 * log2(rate / lag / 440)
    }

    /** What a box shows: a static box its name, a picker the row that fills it. */
    private fun shown(box: View) = if (box is BoxRecycler) {
        (box.adapter as HorizontalPickerAdapter).names[(box.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()]
    } else {
        (box as BoxView).noteBox.name
    }

    @Test
    fun theScreenOpensWithItsBoxes() {
        val main = open()

        val copy = File(main.filesDir, "tmp_" + Data.SoundData.tanpura_sf2)
        assertArrayEquals(main.assets.open("tanpura.sf2").readBytes(), copy.readBytes())
        assertEquals(listOf("Pa", "\u1e60a", "\u1e60a", "Sa"), main.noteViews.map(::shown))
        assertEquals(listOf("2", "1", "1", "2"), main.durationViews.map(::shown))
        assertEquals(main.cv_pitch2, main.pitchView.parent)
        assertEquals("D", shown(main.pitchView))
        assertEquals("90", main.tv_bpm.text.toString())
    }

    @Test
    fun startPlaysTheFourStringsInTurnAndStopEndsThem() {
        val main = open()
        press(main)
        assertEquals("STOP", main.startbtn.text.toString())
        Thread.sleep(2500)
        main.startbtn.performClick()
        val stop = now()
        assertEquals("START", main.startbtn.text.toString())
        Thread.sleep(800)
        listen()

        // D at 90 BPM: Pa (A) for two beats of 2/3 s, then the upper Sa (D') for one.
        assertEquals(33.0, keyAt(0.3), 0.1)
        assertEquals(38.0, keyAt(1.5), 0.1)
        assertTrue(peak(stop + 0.3, stop + 0.6) < 200)
    }

    @Test
    fun destroyFreesTheEngine() {
        open()
        screens.last().pause().stop().destroy()
        val length = speaker.length()
        Thread.sleep(300)
        assertEquals(length, speaker.length())
        assertTrue(AudioSystem.getAudioInputStream(speaker).frameLength > 0)
    }
}
