package com.elravan.fluidsynthhelloworld

import Adapters.HorizontalPickerAdapter

import Data.MusicData

import DorreNor.BoxRecycler
import DorreNor.BoxView

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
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

    /** The MIDI key that sounds from [at] seconds on: YIN's first dip in the difference over [seconds]. */
    private fun keyAt(at: Double, seconds: Double = 0.2): Double {
        val start = (at * rate).toInt()
        val span = (seconds * rate).toInt()
        val dips = DoubleArray(1500)
        var sum = 0.0
        for (lag in 1 until dips.size) {
            val difference = (start until start + span).sumOf { (sound[it] - sound[it + lag]).toDouble().let { d -> d * d } }
            sum += difference
            dips[lag] = difference * lag / sum
        }
        var lag = (1 until dips.size).first { dips[it] < 0.1 }
        while (dips[lag + 1] < dips[lag]) lag++
        // Between two lags, the vertex of the parabola through the dip and its neighbours.
        val exact = lag + (dips[lag - 1] - dips[lag + 1]) / (2 * (dips[lag - 1] - 2 * dips[lag] + dips[lag + 1]))
        return 69 + 12 * log2(rate / exact / 440)
    }

    /** Presses START and gives the key that string 0 sounds over [seconds]. */
    private fun keyPlayedFirst(main: MainActivity, seconds: Double = 0.2): Double {
        press(main)
        Thread.sleep(300 + (1000 * seconds).toLong())
        listen()
        return keyAt(0.2, seconds)
    }

    /** Drags a view by (dx, dy) and lets go without a fling, after holding it [holdMs] at the start. */
    private fun drag(view: View, dx: Float, dy: Float = 0f, from: Float = view.height / 2f, holdMs: Long = 0) {
        val down = SystemClock.uptimeMillis()
        val x = view.width / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0))
        Thread.sleep(holdMs)
        for (step in 1..4) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20L * step, MotionEvent.ACTION_MOVE, x + dx * step / 4, from + dy * step / 4, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_MOVE, x + dx, from + dy, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 510, MotionEvent.ACTION_UP, x + dx, from + dy, 0))
        idle()
    }

    /** Drags a picker [rows] rows on, or back for a negative count. */
    private fun pick(picker: View, rows: Int) = drag(picker, -rows * (picker.width - 20f))

    /** What a box shows: a static box its name, a picker the row that fills it. */
    private fun shown(box: View) = if (box is BoxRecycler) {
        (box.adapter as HorizontalPickerAdapter).names[(box.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()]
    } else {
        (box as BoxView).noteBox.name
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun theScreenOpensWithItsBoxes() {
        val main = open()

        val copy = File(main.filesDir, "tmp_" + Data.SoundData.tanpura_sf2)
        assertArrayEquals(main.assets.open("tanpura.sf2").readBytes(), copy.readBytes())
        assertEquals(listOf("Pa", "\u1e60a", "\u1e60a", "Sa"), main.noteViews.map(::shown))
        assertEquals(listOf("2", "1", "1", "2"), main.durationViews.map(::shown))
        assertEquals(main.cv_pitch2, main.pitchView.parent)
        assertEquals("D", shown(main.pitchView))
        assertEquals("90", main.tv_bpm.text.toString())
        // Twice the density of a plain screen: the pitch's text takes its size once, in pixels.
        val pitchRow = main.pitchView.findViewById<TextView>(R.id.tv_pitch_name)
        assertEquals(main.resources.getDimension(R.dimen.pitchBoxFont), pitchRow.textSize, 0.01f)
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

    @Test
    fun pitchFollowsThePickerAndTheCardsWithinCToB() {
        val main = open()
        pick(main.pitchView, 1)
        assertEquals("D#", shown(main.pitchView))
        assertEquals(3, MusicData.currentPitch)
        main.pitchPlus.performClick()
        idle()
        assertEquals("E", shown(main.pitchView))
        assertEquals(4, MusicData.currentPitch)
        // E's Pa is B, MIDI 24 + 4 + 7.
        assertEquals(35.0, keyPlayedFirst(main), 0.1)
    }

    @Test
    fun theCardsStopAtCAndB() {
        MusicData.currentPitch = 11
        val main = open()
        main.pitchPlus.performClick()
        idle()
        assertEquals("B", shown(main.pitchView))
        repeat(12) { main.pitchMinus.performClick(); idle() }
        assertEquals("C", shown(main.pitchView))
        assertEquals(0, MusicData.currentPitch)
    }

    @Test
    fun theFirstStringFollowsItsPicker() {
        val main = open()
        pick(main.noteViews[0], 1)
        assertEquals("Dha\u00b9", shown(main.noteViews[0]))
        assertEquals(8, MusicData.currentFirstString)
        assertEquals(34.0, keyPlayedFirst(main), 0.1)
    }

    @Test
    fun durationsFollowTheirPickers() {
        val main = open()
        pick(main.durationViews[0], 1)
        pick(main.durationViews[3], -1)
        assertEquals(listOf("3", "1", "1", "1"), main.durationViews.map(::shown))
        assertEquals(2, MusicData.currentFirstDuration)
        assertEquals(0, MusicData.currentLastDuration)
        press(main)
        Thread.sleep(2400)
        listen()
        // Pa now holds three beats, 2 s, before the upper Sa.
        assertEquals(33.0, keyAt(1.6), 0.1)
        assertEquals(38.0, keyAt(2.1), 0.1)
    }

    @Test
    fun centsStepWithinAHundredEitherWayAndTuneTheEngine() {
        val main = open()
        main.centMinusBtn.performClick()
        assertEquals("-1", main.centText.text.toString())
        repeat(120) { main.centMinusBtn.performClick() }
        assertEquals("-100", main.centText.text.toString())
        repeat(220) { main.centPlusBtn.performClick() }
        assertEquals("100", main.centText.text.toString())
        // A hundred cents up: Pa sounds a semitone above A, and to a cent two above a Pa a hundred down.
        val tuned = keyPlayedFirst(main, 0.8)
        assertEquals(34.0, tuned, 0.1)
        val lower = open()
        repeat(100) { lower.centMinusBtn.performClick() }
        assertEquals(2.0, tuned - keyPlayedFirst(lower, 0.8), 0.004)
    }

    @Test
    fun bpmFollowsItsButtonsAndSliderAndADragPausesPlaying() {
        val main = open()
        main.bpmPlusBtn.performClick()
        assertEquals("91", main.tv_bpm.text.toString())
        main.bpmMinusBtn.performClick()
        assertEquals("90", main.tv_bpm.text.toString())

        press(main)
        Thread.sleep(500)
        val grabbed = now()
        drag(main.bpmSlider, 0f, -main.bpmSlider.height.toFloat(), from = main.bpmSlider.height.toFloat(), holdMs = 800)
        val released = now()
        assertEquals("200", main.tv_bpm.text.toString())
        Thread.sleep(1000)
        listen()

        assertTrue(peak(grabbed + 0.3, released - 0.1) < 200)
        // At 200 BPM Pa holds 0.6 s, then the upper Sa sounds.
        assertEquals(33.0, keyAt(released + 0.2), 0.1)
        assertEquals(38.0, keyAt(released + 0.65), 0.1)
    }

    @Test
    fun theVolumeSliderSetsTheLevel() {
        val main = open()
        press(main)
        Thread.sleep(400)
        drag(main.volumeSlider, 0f, main.volumeSlider.height / 2f, from = main.volumeSlider.height / 2f)
        val lowered = now()
        assertEquals(0, main.volumeSlider.progress)
        Thread.sleep(1600)
        listen()

        assertTrue(peak(0.0, 0.3) > 3000)
        assertTrue(peak(lowered + 0.5, lowered + 1.5) < 200)
    }

    @Test
    fun theLockTogglesThePickersAndThePitchCards() {
        val main = open()
        main.lockBtn.performClick()
        main.lockBtn.performClick()
        assertEquals(R.drawable.ic_baseline_lock_24, shadowOf(main.lockBtn.background).createdFromResId)
        assertFalse(main.pitchPlus.isEnabled || main.pitchMinus.isEnabled)
        pick(main.noteViews[0], 1)
        pick(main.pitchView, 1)
        assertEquals("Pa", shown(main.noteViews[0]))
        assertEquals("D", shown(main.pitchView))

        main.lockBtn.performClick()
        assertEquals(R.drawable.ic_lock_open, shadowOf(main.lockBtn.background).createdFromResId)
        assertTrue(main.pitchPlus.isEnabled && main.pitchMinus.isEnabled)
        pick(main.noteViews[0], 1)
        assertEquals("Dha\u00b9", shown(main.noteViews[0]))
    }

    @Test
    fun touchingAPickerPausesPlayingUntilItSnapsOnce() {
        val main = open()
        press(main)
        Thread.sleep(500)
        val touched = now()
        drag(main.durationViews[0], -(main.durationViews[0].width - 20f), holdMs = 800)
        val snapped = now()
        assertFalse(main.changeOnceFlag)
        Thread.sleep(500)
        listen()

        assertTrue(peak(touched + 0.3, touched + 0.7) < 200)
        assertTrue(peak(snapped, snapped + 0.4) > 3000)
    }

    @Test
    fun settingsAreKeptForTheNextOpening() {
        val first = open()
        first.pitchPlus.performClick()
        idle()
        pick(first.noteViews[0], 1)
        pick(first.durationViews[0], 1)
        pick(first.durationViews[3], 2)
        first.bpmPlusBtn.performClick()
        closeAll()
        freshProcess()

        val main = open()
        assertEquals("D#", shown(main.pitchView))
        assertEquals(listOf("Dha\u00b9", "\u1e60a", "\u1e60a", "Sa"), main.noteViews.map(::shown))
        assertEquals(listOf("3", "1", "1", "4"), main.durationViews.map(::shown))
        assertEquals("91", main.tv_bpm.text.toString())
        // D#'s string at Dha¹: MIDI 24 + 3 + 8.
        assertEquals(35.0, keyPlayedFirst(main), 0.1)
    }

    @Test
    fun eachSnapVibrates() {
        val main = open()
        pick(main.durationViews[0], 1)
        val vibrator = RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        assertEquals(50L, shadowOf(vibrator).milliseconds)
    }
}
